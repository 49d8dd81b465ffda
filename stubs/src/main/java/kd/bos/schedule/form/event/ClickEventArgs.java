// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.form.event;

public class ClickEventArgs {
    private boolean clearTask;

    public boolean isClearTask() {
        return clearTask;
    }
    public void setClearTask(boolean p0) {
        this.clearTask = p0;
    }
}
