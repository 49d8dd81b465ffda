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

    // Stand-in state: the grid whose link cell the user clicked, the cell's field and row.
    private Object source;
    private String fieldName;
    private int rowIndex;

    public HyperLinkClickEvent() {
    }

    public HyperLinkClickEvent(Object source, String fieldName, int rowIndex) {
        this.source = source;
        this.fieldName = fieldName;
        this.rowIndex = rowIndex;
    }
}
