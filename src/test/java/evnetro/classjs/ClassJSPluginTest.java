/*
 * Checks that the plugin class named in kubejs.plugins.txt wires all three hooks: the ClassCreator
 * class becomes the binding, the type wrapper turns names and Class objects into ClassNameWrapper,
 * and the filter given to registerClasses is the one invokeStatic consults.
 */
package evnetro.classjs;

import static evnetro.classjs.Generated.newClass;
import static evnetro.classjs.Generated.type;
import static evnetro.classjs.Generated.types;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.latvian.mods.kubejs.script.BindingsEvent;
import dev.latvian.mods.kubejs.util.ClassFilter;
import dev.latvian.mods.rhino.util.wrap.TypeWrappers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evnetro.classjs.content.ClassCreator;
import evnetro.classjs.content.MethodCreator.MethodCodeBuilder;
import evnetro.classjs.util.ClassNameWrapper;

class ClassJSPluginTest {

    /**
     * The filter is static in ClassCreator, so each test resets it to null and later tests run
     * unfiltered.
     */
    @AfterEach
    void allowEveryClass() {
        ClassCreator.setClassFilter(null);
    }

    @Test
    void pluginListedForKubeJSWiresBindingTypeWrapperAndFilter() throws Exception {
        String listed;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("kubejs.plugins.txt")) {
            // The whole file is trimmed and read as one class name, so this test expects exactly
            // one listed plugin.
            listed = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        ClassJSPlugin plugin = (ClassJSPlugin) Class.forName(listed).getConstructor().newInstance();

        BindingsEvent bindings = new BindingsEvent();
        plugin.registerBindings(bindings);
        assertSame(ClassCreator.class, bindings.get("ClassCreator"));

        TypeWrappers wrappers = new TypeWrappers();
        plugin.registerTypeWrappers(wrappers);
        assertEquals("I", wrappers.wrap(ClassNameWrapper.class, "int").toFieldDescriptor());
        // The array name is normalized to the Class.getName() form.
        assertEquals("[Ljava.lang.String;", wrappers.wrap(ClassNameWrapper.class, "java.lang.String[]").getClassName());
        assertEquals("java.lang.String", wrappers.wrap(ClassNameWrapper.class, String.class).getClassName());

        // The filter applies while the method's code is emitted: invokeStatic itself throws, not
        // build().
        plugin.registerClasses(new ClassFilter().deny("java.io"));
        MethodCodeBuilder mb = newClass().createMethod("m", types(), type("void")).toStatic().code();
        assertThrows(IllegalAccessException.class, () -> mb.invokeStatic(type("java.io.File"), "listRoots", types(), type("java.io.File[]")));
        // java.lang.Math falls outside the denied package, so the same builder accepts the call.
        assertDoesNotThrow(() -> mb.invokeStatic(type("java.lang.Math"), "random", types(), type("double")));
    }
}
