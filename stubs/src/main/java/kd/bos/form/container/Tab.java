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
        selectListeners.add((kd.bos.form.control.events.TabSelectListener) p0);
        return null;
    }
    /** The tab's pages in design order (the metadata's controlprops: {"tabap": {"pages": [...]}}). */
    private java.util.List<String> pages;
    /** The page the user chose, else the first page, as the platform opens a tab on it. */
    @SuppressWarnings("unchecked")
    public <R>R getCurrentTab() {
        return (R) (currentTab == null && pages != null && !pages.isEmpty() ? pages.get(0) : currentTab);
    }
    private final java.util.List<kd.bos.form.control.events.TabSelectListener> selectListeners = new java.util.ArrayList<>();

    /** The user selects the tab page (the client's call): the tab's select listeners are told. */
    public void selectTab(String key) {
        activeTab(key);
        for (kd.bos.form.control.events.TabSelectListener listener : selectListeners) {
            listener.tabSelected(new kd.bos.form.control.events.TabSelectEvent(this, key));
        }
    }
}
