/*
 * Custom-event arguments carrying one doSubmitTask flag that defaults to false and is read and
 * written only through its accessors; all other fields go to the parent constructor.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

import kd.bos.form.events.CustomEventArgs;

public class BeforeBatchSubmitCustomEventArgsClosedCallBack extends CustomEventArgs {

    private boolean doSubmitTask ;

    public BeforeBatchSubmitCustomEventArgsClosedCallBack(Object source, String key, String eventName, String eventArgs) {
        super(source, key, eventName, eventArgs);
    }

    public boolean isDoSubmitTask() {
        return doSubmitTask;
    }

    public void setDoSubmitTask(boolean doSubmitTask) {
        this.doSubmitTask = doSubmitTask;
    }
}
