// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin;

public interface IFormPlugin {
    default String getPluginName() {
        return null;
    }
}
