// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.events;

public class ListRowClickEvent {
    public kd.bos.entity.datamodel.ListSelectedRowCollection getListSelectedRowCollection() {
        return null;
    }
    public Object getSource() {
        return null;
    }
    public <R>R setCancel(boolean p0) {
        this.cancel = p0;
        return null;
    }
    public kd.bos.entity.datamodel.ListSelectedRow getCurrentRow() {
        return currentRow;
    }
    private boolean cancel;
    private kd.bos.entity.datamodel.ListSelectedRow currentRow;
    public ListRowClickEvent() {
    }
    /** A click on the row. */
    public ListRowClickEvent(kd.bos.entity.datamodel.ListSelectedRow row) {
        this.currentRow = row;
    }
    public boolean isCancel() {
        return cancel;
    }
}
