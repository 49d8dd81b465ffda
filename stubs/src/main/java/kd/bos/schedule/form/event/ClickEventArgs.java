// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.schedule.form.event;

public class ClickEventArgs {
    public <R>R setClearTask(boolean p0) {
        return null;
    }
}
