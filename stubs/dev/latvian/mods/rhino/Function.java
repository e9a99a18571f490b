// Stand-in for the script engine's function type (KubeJS's Rhino fork is on no registry here):
// the arguments go in, the result comes out. A Java lambda plays the script's function.
package dev.latvian.mods.rhino;

@FunctionalInterface
public interface Function {
    Object call(Object[] args);
}
