package evnetro.classjs.util;

import org.objectweb.asm.Type;

/**
 * Converts between class names and method descriptors.
 */
public class DescriptorUtils {

    /**
     * Example: (int, java.lang.String) → void gives "(ILjava/lang/String;)V".
     */
    public static String toMethodDescriptor(ClassNameWrapper[] parameterTypes, ClassNameWrapper returnType) {
        StringBuilder descriptor = new StringBuilder("(");
        for (ClassNameWrapper parameterType : parameterTypes) {
            descriptor.append(parameterType.toFieldDescriptor());
        }
        return descriptor.append(')').append(returnType.toFieldDescriptor()).toString();
    }

    /**
     * Example: "(I[Ljava/lang/String;)V" gives ["void", "int", "java.lang.String[]"]: the return type
     * at index 0, then the parameters, each a name that ClassNameWrapper turns back into the same
     * descriptor.
     */
    public static String[] fromMethodDescriptor(String descriptor) {
        Type[] parameterTypes = Type.getArgumentTypes(descriptor);
        String[] names = new String[parameterTypes.length + 1];
        names[0] = Type.getReturnType(descriptor).getClassName();
        for (int i = 0; i < parameterTypes.length; ++i) {
            names[i + 1] = parameterTypes[i].getClassName();
        }
        return names;
    }
}
