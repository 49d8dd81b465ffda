// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.extplugin;

public class PluginProxy<T> {
    private final java.util.List<T> plugins = new java.util.ArrayList<>();

    /** The extension plugins registered for the scene: none on the stand-in host. */
    public static <T> PluginProxy<T> create(Class<T> p0, String p1) {
        return new PluginProxy<>();
    }
    public java.util.List<T> getPlugins() {
        return plugins;
    }
}
