// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

@SuppressWarnings("unchecked")
public class BeforeDoOperationEventArgs {
    public Object cancel;
    private final kd.bos.entity.datamodel.ListSelectedRowCollection listSelectedData = new kd.bos.entity.datamodel.ListSelectedRowCollection();
    public kd.bos.entity.datamodel.ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }
    public Object getSource() {
        return source;
    }
    public <R>R setCancel(Object p0) {
        this.cancel = p0;
        return null;
    }
    public <R>R setCancelMessage(String p0) {
        this.cancelMessage = p0;
        return null;
    }

    // Stand-in state: set by the host when it fires the event.
    private Object source;
    private String cancelMessage;

    public boolean isCancel() {
        return Boolean.TRUE.equals(cancel);
    }
}
