// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class BeforeDoOperationEventArgs {
    public Object cancel;
    public <R>R getListSelectedData() {
        return null;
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
