// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

@SuppressWarnings("unchecked")
public class ItemClickEvent {
    public ItemClickEvent() {
    }
    public ItemClickEvent(Object p0, String p1, String p2) {
        this.source = p0;
        this.itemKey = p1;
        this.operationKey = p2;
    }
    public String getItemKey() {
        return itemKey;
    }
    public <R>R getOperationKey() {
        return (R) operationKey;
    }
    public <R>R getParamsMap() {
        return (R) paramsMap;
    }
    public Object getSource() {
        return source;
    }

    // Stand-in state: set by the host when it fires the event.
    private String itemKey;
    private String operationKey;
    private java.util.Map<String, Object> paramsMap = new java.util.HashMap<>();
    private Object source;
}
