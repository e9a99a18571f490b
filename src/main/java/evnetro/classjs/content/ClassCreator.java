package evnetro.classjs.content;

import dev.latvian.mods.kubejs.typings.Info;
import dev.latvian.mods.kubejs.util.ClassFilter;

import javax.annotation.Nullable;

import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

import evnetro.classjs.ClassJS;
import evnetro.classjs.util.ClassNameWrapper;

/**
 * Creates a public class with the ASM library, and loads it once its methods are added.
 */
public class ClassCreator {

    /**
     * Shared by every generated class, so a later class can name an earlier one. Its parent is the
     * addon's loader, so generated code reaches InvokeDynamicHelper and the game's classes.
     */
    private static final GeneratedClassLoader LOADER = new GeneratedClassLoader(ClassCreator.class.getClassLoader());
    /**
     * Handed in by the host through the plugin; null allows every class.
     */
    private static ClassFilter classFilter;

    private String className;
    protected ClassWriter classWriter;

    @Info("""
          Create a new public class.

          @param className - The full qualified name of the class (e.g., `com.example.MyClass`).
          @param superClass - The superclass, or `null` for `java.lang.Object`.
          @param interfaces - The interfaces the class implements, or `null` for none.
          """)
    public ClassCreator(String className, @Nullable ClassNameWrapper superClass, @Nullable ClassNameWrapper[] interfaces) {
        this.className = className;
        String internalName = className.replace(".", "/");
        String superName = superClass == null ? "java/lang/Object" : superClass.getClassName().replace(".", "/");
        String[] interfaceNames = new String[interfaces == null ? 0 : interfaces.length];
        for (int i = 0; i < interfaceNames.length; ++i) {
            interfaceNames[i] = interfaces[i].getClassName().replace(".", "/");
        }

        this.classWriter = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override
            protected String getCommonSuperClass(String type1, String type2) {
                // The class being built cannot be loaded yet, so its superclass stands in for it
                // where branches meet.
                return super.getCommonSuperClass(type1.equals(internalName) ? superName : type1,
                        type2.equals(internalName) ? superName : type2);
            }

            @Override
            protected ClassLoader getClassLoader() {
                return LOADER;
            }
        };
        this.classWriter.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, internalName, null, superName, interfaceNames);
    }

    @Info("""
          Create a method in this class.

          @param name - The name of the method. Use `<init>` for a constructor.
          @param parameterTypes - The types of the parameters (e.g., `["int", "java.lang.String"]`).
          @param returnType - The return type (e.g., `void`).
          @returns A `MethodCreator` for the new method.
          """)
    public MethodCreator createMethod(String name, ClassNameWrapper[] parameterTypes, ClassNameWrapper returnType) {
        return new MethodCreator(this, name, parameterTypes, returnType);
    }

    @Info("""
          End the class and load it.

          **Note:** Do not add any methods after this.

          @returns The loaded class.
          """)
    public Class<?> build() {
        this.classWriter.visitEnd();
        Class<?> loaded = LOADER.define(this.className, this.classWriter.toByteArray());
        ClassJS.LOGGER.debug("Class built: " + this);
        return loaded;
    }

    public String getClassName() {
        return this.className;
    }

    /**
     * @throws IllegalAccessException if the host's class filter denies the class.
     */
    public static void checkIfClassAllowed(String className) throws IllegalAccessException {
        if (classFilter != null && !classFilter.isAllowed(className)) {
            throw new IllegalAccessException("Class " + className + " is not allowed by the class filter.");
        }
    }

    public static void setClassFilter(ClassFilter filter) {
        classFilter = filter;
    }

    @Override
    public String toString() {
        return "ClassCreator(name=" + this.className + ")";
    }

    private static class GeneratedClassLoader extends ClassLoader {
        GeneratedClassLoader(ClassLoader parent) {
            super(parent);
        }

        Class<?> define(String name, byte[] bytes) {
            return this.defineClass(name, bytes, 0, bytes.length);
        }
    }
}
