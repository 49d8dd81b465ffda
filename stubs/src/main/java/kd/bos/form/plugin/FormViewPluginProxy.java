// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin;

public class FormViewPluginProxy {
    public <R>R fireCustomEvent(Object p0) {
        return null;
    }
    public <R>R getPlugIns() {
        return null;
    }
    public kd.bos.form.plugin.IFormPlugin getPlugin(String p0) {
        return null;
    }
}
