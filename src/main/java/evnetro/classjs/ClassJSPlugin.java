package evnetro.classjs;

import dev.latvian.mods.kubejs.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingsEvent;
import dev.latvian.mods.kubejs.util.ClassFilter;
import dev.latvian.mods.rhino.util.wrap.TypeWrappers;

import evnetro.classjs.content.ClassCreator;
import evnetro.classjs.util.ClassNameWrapper;

/**
 * The plugin KubeJS finds through kubejs.plugins.txt.
 */
public class ClassJSPlugin extends KubeJSPlugin {

    @Override
    public void registerBindings(BindingsEvent event) {
        // The class itself, so scripts write `new ClassCreator(...)`.
        event.add("ClassCreator", ClassCreator.class);
    }

    @Override
    public void registerTypeWrappers(TypeWrappers typeWrappers) {
        // A script passes "int" or Java.loadClass(...) wherever a ClassNameWrapper is taken.
        typeWrappers.register(ClassNameWrapper.class,
                value -> value instanceof Class<?> clazz ? new ClassNameWrapper(clazz) : new ClassNameWrapper(value.toString()));
    }

    @Override
    public void registerClasses(ClassFilter filter) {
        ClassCreator.setClassFilter(filter);
    }
}
