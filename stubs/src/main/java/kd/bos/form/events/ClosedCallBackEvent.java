// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

@SuppressWarnings("unchecked")
public class ClosedCallBackEvent {
    public ClosedCallBackEvent() {
    }
    /** The event the host fires on the view that gets the callback (the source). */
    public ClosedCallBackEvent(Object source, String actionId, Object returnData) {
        this.view = source instanceof kd.bos.form.IFormView ? (kd.bos.form.IFormView) source : null;
        this.actionId = actionId;
        this.returnData = returnData;
    }
    public String getActionId() {
        return actionId;
    }
    public Object getReturnData() {
        return returnData;
    }
    public kd.bos.form.IFormView getView() {
        return view;
    }

    // Stand-in state: set by the host when it fires the event.
    private String actionId;
    private Object returnData;
    private kd.bos.form.IFormView view;
    public void setActionId(String p0) {
        this.actionId = p0;
    }
    public void setReturnData(Object p0) {
        this.returnData = p0;
    }
    public void setView(kd.bos.form.IFormView p0) {
        this.view = p0;
    }
}
