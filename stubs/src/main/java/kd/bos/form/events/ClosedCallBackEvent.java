// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class ClosedCallBackEvent {
    public String getActionId() {
        return null;
    }
    public Object getReturnData() {
        return null;
    }
    public kd.bos.form.IFormView getView() {
        return null;
    }
}
