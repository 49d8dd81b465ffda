// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class BeforeClosedEvent {
    public <R>R setCancel(boolean p0) {
        return null;
    }
    public <R>R setCheckDataChange(boolean p0) {
        return null;
    }
}
