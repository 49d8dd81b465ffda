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
        tabSelectListeners.add((kd.bos.form.control.events.TabSelectListener) p0);
        return null;
    }
    public <R>R getCurrentTab() {
        return (R) currentTab;
    }
    private final java.util.List<kd.bos.form.control.events.TabSelectListener> tabSelectListeners = new java.util.ArrayList<>();
    /** The client selects a tab (console: invoke &lt;tab&gt; selectTab &lt;tabKey&gt;): the tab becomes current and its select listeners hear it. */
    public void selectTab(String tabKey) {
        this.currentTab = tabKey;
        for (kd.bos.form.control.events.TabSelectListener l : new java.util.ArrayList<>(tabSelectListeners)) {
            l.tabSelected(new kd.bos.form.control.events.TabSelectEvent(this, tabKey));
        }
    }
}
