// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.container;

public class Tab extends kd.bos.form.control.Control {
    private String currentTab;
    public <R>R activeTab(String p0) {
        this.currentTab = p0;
        return null;
    }
    public <R>R addClickListener(Object p0) {
        return null;
    }
    public <R>R addTabCloseListener(Object p0) {
        return null;
    }
    public <R>R addTabReOpenListener(Object p0) {
        return null;
    }
    public <R>R addTabSelectListener(Object p0) {
        return null;
    }
    public <R>R getCurrentTab() {
        return (R) currentTab;
    }
}
