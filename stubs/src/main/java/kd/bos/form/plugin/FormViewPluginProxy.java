// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin;

public class FormViewPluginProxy {
    public java.util.List<IFormPlugin> getPlugIns() {
        return plugIns;
    }
    public IFormPlugin getPlugin(String p0) {
        for (IFormPlugin plugin : plugIns) {
            if (plugin.getClass().getName().equals(p0)) {
                return plugin;
            }
        }
        return null;
    }
    private final java.util.List<IFormPlugin> plugIns = new java.util.ArrayList<>();
    public void fireCustomEvent(kd.bos.form.events.CustomEventArgs p0) {
        for (IFormPlugin plugin : plugIns) {
            if (plugin instanceof AbstractFormPlugin) {
                ((AbstractFormPlugin) plugin).customEvent(p0);
            }
        }
    }
}
