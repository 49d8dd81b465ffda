// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.events;

public class ListRowClickEvent {
    private Object source;
    private kd.bos.entity.datamodel.ListSelectedRowCollection listSelectedRowCollection;
    private boolean cancel;
    public ListRowClickEvent() {
    }
    /** A click on the list's rows: the list control and the rows it now holds selected. */
    public ListRowClickEvent(Object source, kd.bos.entity.datamodel.ListSelectedRowCollection rows) {
        this.source = source;
        this.listSelectedRowCollection = rows;
    }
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
    public boolean isCancel() {
        return cancel;
    }
    public kd.bos.entity.datamodel.ListSelectedRow getCurrentRow() {
        return listSelectedRowCollection == null || listSelectedRowCollection.isEmpty() ? null
            : listSelectedRowCollection.get(listSelectedRowCollection.size() - 1);
    }
}
