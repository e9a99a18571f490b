// Stand-in for KubeJS's plugin base class (KubeJS is on no registry here): the hooks the host
// calls on every plugin listed in a kubejs.plugins.txt, doing nothing unless overridden.
package dev.latvian.mods.kubejs;

import dev.latvian.mods.kubejs.script.BindingsEvent;
import dev.latvian.mods.kubejs.util.ClassFilter;
import dev.latvian.mods.rhino.util.wrap.TypeWrappers;

public class KubeJSPlugin {
    public void registerBindings(BindingsEvent event) {
    }

    public void registerTypeWrappers(TypeWrappers typeWrappers) {
    }

    public void registerClasses(ClassFilter filter) {
    }
}
