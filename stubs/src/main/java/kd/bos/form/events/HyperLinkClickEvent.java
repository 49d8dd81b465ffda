// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class HyperLinkClickEvent {
    @SuppressWarnings("unchecked")
    public <R>R getFieldName() {
        return (R) fieldName;
    }
    public int getRowIndex() {
        return rowIndex;
    }
    public Object getSource() {
        return source;
    }
    private String fieldName;
    private int rowIndex;
    private Object source;
}
