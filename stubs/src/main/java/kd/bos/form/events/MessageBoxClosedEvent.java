// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class MessageBoxClosedEvent {
    public String getCallBackId() {
        return null;
    }
    public String getCustomVaule() {
        return null;
    }
    public kd.bos.form.MessageBoxResult getResult() {
        return null;
    }
    public <R>R getResultValue() {
        return null;
    }
}
