// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin;

public class FormViewPluginProxy {
    public java.util.List<kd.bos.form.plugin.IFormPlugin> getPlugIns() {
        return plugins;
    }
    public kd.bos.form.plugin.IFormPlugin getPlugin(String p0) {
        for (kd.bos.form.plugin.IFormPlugin plugin : plugins) {
            if (plugin.getClass().getName().equals(p0)) {
                return plugin;
            }
        }
        return null;
    }
    public void fireCustomEvent(kd.bos.form.events.CustomEventArgs p0) {
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractFormPlugin) {
                ((AbstractFormPlugin) plugin).customEvent(p0);
            }
        }
    }
    private final java.util.List<kd.bos.form.plugin.IFormPlugin> plugins = new java.util.ArrayList<>();
    public void registerPlugin(kd.bos.form.plugin.IFormPlugin p0) {
        plugins.add(p0);
    }
    public void fireCustomEvent(Object p0) {
        for (kd.bos.form.plugin.IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractFormPlugin && p0 instanceof kd.bos.form.events.CustomEventArgs) {
                ((AbstractFormPlugin) plugin).customEvent((kd.bos.form.events.CustomEventArgs) p0);
            }
        }
    }
}
