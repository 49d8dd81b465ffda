/*
 * Custom event arguments carrying a single doSubmitTask flag, which starts false as a plain
 * boolean field. The flag is read and written only through its accessor pair, and the base fields
 * come from CustomEventArgs.
 */
package kd.bos.workflow.taskcenter.plugin.validate;

import kd.bos.form.events.CustomEventArgs;

public class BeforeSubmitCustomEventArgsClosedCallBack extends CustomEventArgs {

    private boolean doSubmitTask;

    public BeforeSubmitCustomEventArgsClosedCallBack(Object source, String key, String eventName, String eventArgs) {
        super(source, key, eventName, eventArgs);
    }

    public boolean isDoSubmitTask() {
        return doSubmitTask;
    }

    public void setDoSubmitTask(boolean doSubmitTask) {
        this.doSubmitTask = doSubmitTask;
    }
}
