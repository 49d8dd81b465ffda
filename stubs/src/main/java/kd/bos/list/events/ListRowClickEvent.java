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
        return null;
    }
    public kd.bos.entity.datamodel.ListSelectedRow getCurrentRow() {
        return null;
    }
}
