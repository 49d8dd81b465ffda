// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin;

public class AbstractMobFormPlugin extends kd.bos.form.plugin.AbstractFormPlugin {
    public <R>R addCustomControls(String p0) {
        return null;
    }
    public <R>R createNewEntryRow(String p0) {
        return null;
    }
    public <R>R getAlias() {
        return null;
    }
    public <R>R getItems() {
        return null;
    }
    public <R>R getRootControl() {
        return null;
    }
    public void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
    }
}
