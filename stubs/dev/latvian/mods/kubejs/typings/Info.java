// Stand-in for KubeJS's documentation annotation (KubeJS is on no registry here): only the
// member this addon uses.
package dev.latvian.mods.kubejs.typings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Info {
    String value();
}
