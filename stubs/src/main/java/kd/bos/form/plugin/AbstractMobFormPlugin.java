// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin;

public class AbstractMobFormPlugin extends kd.bos.form.plugin.AbstractFormPlugin {
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return super.getControl(p0);
    }
}
