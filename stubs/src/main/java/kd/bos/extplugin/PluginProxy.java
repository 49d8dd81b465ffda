// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;


/** Extension plugins registered for an extension point; the stand-in host registers none. */
public class PluginProxy<T> {
    private final java.util.List<T> plugins = new java.util.ArrayList<>();

    /** The stand-in host registers no extension plugins at the given point. */
    public static <T> PluginProxy<T> create(Class<T> type, String extPoint) {
        return new PluginProxy<>();
    }
    public java.util.List<T> getPlugins() {
        return plugins;
    }
}
