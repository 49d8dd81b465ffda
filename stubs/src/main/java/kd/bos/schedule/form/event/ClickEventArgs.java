// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.form.event;

/** The click on a background task in the task bar; the click class may ask to clear the task. */
public class ClickEventArgs {
    private boolean clearTask;

    public boolean isClearTask() {
        return clearTask;
    }
    public void setClearTask(boolean p0) {
        this.clearTask = p0;
    }
}
