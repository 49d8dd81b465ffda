// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class ItemClickEvent {
    public ItemClickEvent() {
    }
    public ItemClickEvent(kd.bos.workflow.component.WFNavigationBar p0, String p1, String p2) {
    }
    public String getItemKey() {
        return null;
    }
    public <R>R getOperationKey() {
        return null;
    }
    public <R>R getParamsMap() {
        return null;
    }
    public Object getSource() {
        return null;
    }
}
