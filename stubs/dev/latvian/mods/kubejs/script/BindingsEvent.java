// Stand-in for KubeJS's bindings event (KubeJS is on no registry here): plugins add the values
// that scripts see under a global name.
package dev.latvian.mods.kubejs.script;

import java.util.HashMap;
import java.util.Map;

public class BindingsEvent {
    private final Map<String, Object> bindings = new HashMap<>();

    public void add(String name, Object value) {
        this.bindings.put(name, value);
    }

    public Object get(String name) {
        return this.bindings.get(name);
    }
}
