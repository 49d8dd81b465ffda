// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {
    public Object cancel;
    private final kd.bos.entity.datamodel.ListSelectedRowCollection listSelectedData = new kd.bos.entity.datamodel.ListSelectedRowCollection();
    public kd.bos.entity.datamodel.ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
    public Object getSource() {
        return null;
    }
    public <R>R setCancel(Object p0) {
        return null;
    }
    public <R>R setCancelMessage(String p0) {
        return null;
    }
}
