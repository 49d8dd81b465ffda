// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.extplugin;

/** Extension plugins registered for an extension point; the stand-in host registers none. */
public class PluginProxy<T> {
    private final java.util.List<T> plugins = new java.util.ArrayList<>();
    public static <T> PluginProxy<T> create(Class<T> p0, String p1) {
        return new PluginProxy<>();
    }
    public java.util.List<T> getPlugins() {
        return plugins;
    }
}
