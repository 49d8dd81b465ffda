package kd.bos.workflow.taskcenter.plugin.validate;

public class BeforeSubmitCustomEventArgsClosedCallBack extends kd.bos.form.events.CustomEventArgs {
    public boolean isDoSubmitTask() {
        return false;
    }
}
