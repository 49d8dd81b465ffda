// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.extplugin;

public class PluginProxy<T> {
    public static <R>R create(Class<Object> p0, String p1) {
        return null;
    }
    public <R>R getPlugins() {
        return null;
    }
}
