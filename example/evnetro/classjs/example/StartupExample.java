/*
 * Acts as a KubeJS host inside a plain main method. It reads every kubejs.plugins.txt on the
 * classpath and creates each listed class as a KubeJSPlugin. Each plugin receives the shared
 * bindings, the type wrappers and a filter that denies java.io. It then replays a script: it takes
 * ClassCreator from the bindings, adds two static methods to example.Greeter, shows a denied call
 * being refused, and builds Greeter to call its methods reflectively. The plugin loop must finish
 * first, because the script reads the bindings and wrappers that the plugins filled.
 */
package evnetro.classjs.example;

import dev.latvian.mods.kubejs.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingsEvent;
import dev.latvian.mods.kubejs.util.ClassFilter;
import dev.latvian.mods.rhino.Function;
import dev.latvian.mods.rhino.util.wrap.TypeWrappers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;

import evnetro.classjs.content.ClassCreator;
import evnetro.classjs.util.ClassNameWrapper;

/**
 * Plays the host: loads the plugins listed in kubejs.plugins.txt, calls their hooks, then runs a
 * startup script, written here in Java, through the ClassCreator binding.
 */
public class StartupExample {

    /**
     * Filled by the plugins in main and read later by the script, so both steps see the same
     * registrations.
     */
    private static final BindingsEvent BINDINGS = new BindingsEvent();
    private static final TypeWrappers TYPE_WRAPPERS = new TypeWrappers();

    public static void main(String[] args) throws Exception {
        // The denial of java.io is what makes the example.Denied step below throw.
        ClassFilter filter = new ClassFilter().deny("java.io");
        // getResources returns one URL per classpath entry that holds the file, so every jar's
        // list is read.
        Enumeration<URL> lists = StartupExample.class.getClassLoader().getResources("kubejs.plugins.txt");
        while (lists.hasMoreElements()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(lists.nextElement().openStream()))) {
                // Each non-blank trimmed line must name a KubeJSPlugin subclass with a public
                // no-argument constructor; otherwise the reflective call or the cast throws and
                // main stops.
                for (String line : reader.lines().map(String::trim).filter(line -> !line.isEmpty()).toList()) {
                    KubeJSPlugin plugin = (KubeJSPlugin) Class.forName(line).getConstructor().newInstance();
                    plugin.registerBindings(BINDINGS);
                    plugin.registerTypeWrappers(TYPE_WRAPPERS);
                    plugin.registerClasses(filter);
                }
            }
        }
        runStartupScript();
    }

    // What a script writes as "int" or ["int", "int"] reaches Java through the type wrapper.
    private static ClassNameWrapper type(Object name) {
        // Under ClassJSPlugin's wrapper a Class becomes its getName() and anything else its
        // toString(), so String.class and "java.lang.String" give the same name.
        return TYPE_WRAPPERS.wrap(ClassNameWrapper.class, name);
    }

    private static ClassNameWrapper[] types(Object... names) {
        return Arrays.stream(names).map(StartupExample::type).toArray(ClassNameWrapper[]::new);
    }

    private static void runStartupScript() throws Exception {
        // const creator = new ClassCreator("example.Greeter", null, [])
        Class<?> binding = (Class<?>) BINDINGS.get("ClassCreator");
        // Calls the constructor reflectively, as a script's `new` would; the null superclass means
        // java.lang.Object and the empty array means no interfaces.
        ClassCreator creator = (ClassCreator) binding.getConstructor(String.class, ClassNameWrapper.class, ClassNameWrapper[].class)
                .newInstance("example.Greeter", null, types());

        // Loads both int parameters, adds them and returns the sum, so add(2, 3) prints 5.
        creator.createMethod("add", types("int", "int"), type("int"))
                .toPublic().toStatic()
                .code(mb -> mb.loadInt("arg0").loadInt("arg1").intAdd().returnInt());
        // The body is a JS function that gets the call's arguments in order, so greet("KubeJS")
        // returns "Hello, KubeJS!".
        creator.createMethod("greet", types(String.class), type("java.lang.String"))
                .toPublic().toStatic()
                .codeJS((Function) jsArgs -> "Hello, " + jsArgs[0] + "!");

        // A class the host's filter denies is refused before anything is emitted; this method's
        // class is left unbuilt.
        try {
            new ClassCreator("example.Denied", null, types()).createMethod("denied", types(), type("void")).toStatic().code()
                    .invokeStatic(type("java.io.File"), "listRoots", types(), type("java.io.File[]"));
        } catch (IllegalAccessException e) {
            System.out.println("Denied by the host's filter: " + e.getMessage());
        }

        // Called only after both methods are added; the denied class's creator is never built.
        Class<?> greeter = creator.build();
        System.out.println("add(2, 3) = " + greeter.getMethod("add", int.class, int.class).invoke(null, 2, 3));
        System.out.println("greet(\"KubeJS\") = " + greeter.getMethod("greet", String.class).invoke(null, "KubeJS"));
    }
}
