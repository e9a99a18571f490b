package evnetro.classjs.util;

import java.util.Map;

/**
 * A class name handed in by a script, as a string ("int", "java.lang.String", "int[]", "[I") or as
 * a class object from Java.loadClass, always kept in the form of Class.getName().
 */
public class ClassNameWrapper {

    public static final ClassNameWrapper VOID = new ClassNameWrapper("void");

    private static final Map<String, String> PRIMITIVE_DESCRIPTORS = Map.of(
            "void", "V", "boolean", "Z", "byte", "B", "char", "C",
            "short", "S", "int", "I", "long", "J", "float", "F", "double", "D");

    private final String className;

    public ClassNameWrapper(String name) {
        // "java.lang.String[][]" becomes "[[Ljava.lang.String;", as Class.getName() writes it.
        int dimensions = 0;
        while (name.endsWith("[]")) {
            name = name.substring(0, name.length() - 2);
            dimensions++;
        }
        if (dimensions > 0) {
            String element = PRIMITIVE_DESCRIPTORS.getOrDefault(name, "L" + name + ";");
            name = "[".repeat(dimensions) + element;
        }
        this.className = name;
    }

    public ClassNameWrapper(Class<?> clazz) {
        this.className = clazz.getName();
    }

    /**
     * @return The name as Class.getName() gives it: "int", "java.lang.String", "[Ljava.lang.String;".
     */
    public String getClassName() {
        return this.className;
    }

    /**
     * @return The field descriptor: "I", "Ljava/lang/String;", "[Ljava/lang/String;".
     */
    public String toFieldDescriptor() {
        String primitive = PRIMITIVE_DESCRIPTORS.get(this.className);
        if (primitive != null) {
            return primitive;
        }
        // An array name is already a descriptor but for its dots.
        String internalName = this.className.replace(".", "/");
        return this.className.startsWith("[") ? internalName : "L" + internalName + ";";
    }

    @Override
    public String toString() {
        return this.className;
    }
}
