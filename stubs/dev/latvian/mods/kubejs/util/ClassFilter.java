// Stand-in for KubeJS's filter of the classes scripts may reach (KubeJS is on no registry here):
// the host adds deny rules, and a class is allowed unless one of them matches it.
package dev.latvian.mods.kubejs.util;

import java.util.ArrayList;
import java.util.List;

public class ClassFilter {
    private final List<String> denied = new ArrayList<>();

    // A rule is a class name ("java.lang.Runtime") or a package ("java.io"), which covers every
    // class below it.
    public ClassFilter deny(String classOrPackage) {
        this.denied.add(classOrPackage);
        return this;
    }

    public boolean isAllowed(String className) {
        for (String rule : this.denied) {
            if (className.equals(rule) || className.startsWith(rule + ".")) {
                return false;
            }
        }
        return true;
    }
}
