package evnetro.classjs.util;

import dev.latvian.mods.rhino.Function;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * Links the invokedynamic call sites that generated methods use to call JS functions.
 */
public class InvokeDynamicHelper {

    public static final Handle HANDLE = new Handle(Opcodes.H_INVOKESTATIC, Type.getInternalName(InvokeDynamicHelper.class),
            "bootstrap", MethodType.methodType(CallSite.class, MethodHandles.Lookup.class, String.class, MethodType.class,
                    String.class).toMethodDescriptorString(), false);

    /**
     * Each function as a handle that collects the call's arguments into the Object[] it takes.
     */
    private static final Map<String, MethodHandle> FUNCTIONS = new ConcurrentHashMap<>();

    /**
     * Keeps the function under its id until its call site links.
     *
     * @param descriptor The call site's descriptor. Only its argument count is read here: the types
     *     it names may not be loadable yet, like the class whose method is still being built.
     */
    public static void registerFunction(String id, Function function, String descriptor, MethodHandles.Lookup lookup)
            throws NoSuchMethodException, IllegalAccessException, IllegalArgumentException, TypeNotPresentException {
        MethodHandle call = lookup.findVirtual(Function.class, "call", MethodType.methodType(Object.class, Object[].class));
        int argumentCount = Type.getArgumentTypes(descriptor).length;
        FUNCTIONS.put(id, call.bindTo(function).asCollector(Object[].class, argumentCount));
    }

    /**
     * The bootstrap method behind HANDLE: the arguments go to the function in order, primitives
     * boxed, and its result becomes the call site's return type.
     */
    public static CallSite bootstrap(MethodHandles.Lookup caller, String name, MethodType type, String id)
            throws NoSuchMethodException, IllegalAccessException {
        MethodHandle target = FUNCTIONS.get(id);
        if (target == null) {
            throw new IllegalStateException("No JS function registered as " + id);
        }
        Class<?> returnType = type.returnType();
        // Script numbers arrive as Double, so every numeric return goes through Number; a boolean
        // is unboxed and a reference cast by asType below, and void drops the result.
        if (returnType == char.class) {
            target = MethodHandles.filterReturnValue(target,
                    MethodHandles.lookup().findStatic(InvokeDynamicHelper.class, "toChar", MethodType.methodType(char.class, Object.class)));
        } else if (returnType.isPrimitive() && returnType != boolean.class && returnType != void.class) {
            MethodHandle numberValue = MethodHandles.lookup().findVirtual(Number.class, returnType.getName() + "Value", MethodType.methodType(returnType));
            target = MethodHandles.filterReturnValue(target.asType(target.type().changeReturnType(Number.class)), numberValue);
        }
        return new ConstantCallSite(target.asType(type));
    }

    private static char toChar(Object value) {
        return value instanceof Character character ? character : (char) ((Number) value).intValue();
    }
}
