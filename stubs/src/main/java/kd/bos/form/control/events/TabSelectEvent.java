// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class TabSelectEvent {
    private String tabKey;
    public TabSelectEvent() {
    }
    public TabSelectEvent(kd.bos.form.container.Tab p0, String p1) {
        this.tabKey = p1;
    }
    @SuppressWarnings("unchecked")
    public <R>R getTabKey() {
        return (R) tabKey;
    }
}
