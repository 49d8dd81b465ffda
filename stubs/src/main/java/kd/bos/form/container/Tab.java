// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.container;

public class Tab extends kd.bos.form.control.Control {
    public <R>R activeTab(String p0) {
        return null;
    }
    public <R>R addClickListener(kd.bos.workflow.taskcenter.plugin.MessageCenterPlugin p0) {
        return null;
    }
    public <R>R addTabCloseListener(kd.bos.workflow.taskcenter.plugin.MessageCenterPlugin p0) {
        return null;
    }
    public <R>R addTabReOpenListener(kd.bos.workflow.taskcenter.plugin.MessageCenterPlugin p0) {
        return null;
    }
    public <R>R addTabSelectListener(Object p0) {
        return null;
    }
    public <R>R getCurrentTab() {
        return null;
    }
}
