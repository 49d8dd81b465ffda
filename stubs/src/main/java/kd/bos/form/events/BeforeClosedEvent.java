// Stand-in for the host platform: plain members as the plugins call them (values set are given back).
package kd.bos.form.events;

public class BeforeClosedEvent {
    private boolean cancel;
    private boolean checkDataChange = true;

    public <R>R setCancel(boolean p0) {
        this.cancel = p0;
        return null;
    }
    public boolean isCancel() {
        return cancel;
    }
    public <R>R setCheckDataChange(boolean p0) {
        this.checkDataChange = p0;
        return null;
    }
    public boolean isCheckDataChange() {
        return checkDataChange;
    }
}
