// Stand-in for the script engine's type wrappers (KubeJS's Rhino fork is on no registry here):
// a value handed to a Java parameter of a registered type is converted by that type's factory.
package dev.latvian.mods.rhino.util.wrap;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class TypeWrappers {
    private final Map<Class<?>, Function<Object, ?>> factories = new HashMap<>();

    public <T> void register(Class<T> type, Function<Object, T> factory) {
        this.factories.put(type, factory);
    }

    // The conversion the host applies: a value already of the type passes as it is.
    public <T> T wrap(Class<T> type, Object value) {
        Function<Object, ?> factory = this.factories.get(type);
        if (type.isInstance(value) || factory == null) {
            return type.cast(value);
        }
        return type.cast(factory.apply(value));
    }
}
