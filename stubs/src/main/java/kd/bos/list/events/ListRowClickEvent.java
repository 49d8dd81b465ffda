// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.events;

public class ListRowClickEvent {
    public kd.bos.entity.datamodel.ListSelectedRowCollection getListSelectedRowCollection() {
        return listSelectedRowCollection;
    }
    public Object getSource() {
        return source;
    }
    public <R>R setCancel(boolean p0) {
        this.cancel = p0;
        return null;
    }
    public kd.bos.entity.datamodel.ListSelectedRow getCurrentRow() {
        return currentRow;
    }
    private boolean cancel;
    // Stand-in state: the list the user clicked a row of, its selected rows and the clicked row.
    private Object source;
    private kd.bos.entity.datamodel.ListSelectedRowCollection listSelectedRowCollection;
    private kd.bos.entity.datamodel.ListSelectedRow currentRow;
    public ListRowClickEvent() {
    }
    /** A click on the row. */
    public ListRowClickEvent(kd.bos.entity.datamodel.ListSelectedRow row) {
        this.currentRow = row;
    }
    public ListRowClickEvent(Object source, kd.bos.entity.datamodel.ListSelectedRowCollection rows) {
        this.source = source;
        this.listSelectedRowCollection = rows;
        this.currentRow = rows == null || rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }
    public boolean isCancel() {
        return cancel;
    }
}
