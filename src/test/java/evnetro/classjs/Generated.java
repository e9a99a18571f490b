package evnetro.classjs;

import java.lang.reflect.Method;
import java.util.Arrays;

import evnetro.classjs.content.ClassCreator;
import evnetro.classjs.util.ClassNameWrapper;

/**
 * Helpers for the tests: every generated class shares one loader, so each gets a name of its own.
 */
public final class Generated {
    private static int counter;

    public static ClassCreator newClass(ClassNameWrapper superClass) {
        return new ClassCreator("generated.Test" + counter++, superClass, null);
    }

    public static ClassCreator newClass() {
        return newClass(null);
    }

    public static ClassNameWrapper type(String name) {
        return new ClassNameWrapper(name);
    }

    public static ClassNameWrapper[] types(String... names) {
        return Arrays.stream(names).map(ClassNameWrapper::new).toArray(ClassNameWrapper[]::new);
    }

    /**
     * Adds a public no-argument constructor that calls the superclass's.
     */
    public static ClassCreator withConstructor(ClassCreator creator, String superClass) throws IllegalAccessException {
        return creator.createMethod("<init>", types(), ClassNameWrapper.VOID).toPublic()
                .code().loadObject("this").invokeSpecial(type(superClass), "<init>", types(), ClassNameWrapper.VOID).returnVoid().build();
    }

    public static Method method(Class<?> clazz, String name) {
        return Arrays.stream(clazz.getDeclaredMethods()).filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
    }

    /**
     * Calls the method of that name on the target, or statically when the target is a class.
     */
    public static Object call(Object target, String name, Object... args) throws Exception {
        boolean isStatic = target instanceof Class<?>;
        Method method = method(isStatic ? (Class<?>) target : target.getClass(), name);
        method.setAccessible(true);
        return method.invoke(isStatic ? null : target, args);
    }
}
