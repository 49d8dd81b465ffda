// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

@SuppressWarnings("unchecked")
public class MessageBoxClosedEvent {
    public String getCallBackId() {
        return callBackId;
    }
    public String getCustomVaule() {
        return customVaule;
    }
    public kd.bos.form.MessageBoxResult getResult() {
        return result;
    }
    public <R>R getResultValue() {
        return (R) resultValue;
    }

    // Stand-in state: set by the host when it fires the event.
    private String callBackId;
    private String customVaule;
    private kd.bos.form.MessageBoxResult result;
    private String resultValue;
}
