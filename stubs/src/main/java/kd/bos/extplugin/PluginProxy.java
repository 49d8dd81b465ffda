// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;

/** Extension plugins registered for an extension point; the stand-in host registers none. */
public class PluginProxy<T> {
    private final List<T> plugins = new ArrayList<>();

    public static <T> PluginProxy<T> create(Class<T> p0, String p1) {
        return new PluginProxy<>();
    }
    public List<T> getPlugins() {
        return plugins;
    }
}
