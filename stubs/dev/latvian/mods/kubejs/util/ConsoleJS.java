// Stand-in for KubeJS's script console (KubeJS is on no registry here): the startup console
// writes its errors to stderr.
package dev.latvian.mods.kubejs.util;

public class ConsoleJS {
    public static final ConsoleJS STARTUP = new ConsoleJS("startup");

    private final String name;

    public ConsoleJS(String name) {
        this.name = name;
    }

    public void error(Object message) {
        System.err.println("[" + this.name + "] ERROR " + message);
    }
}
