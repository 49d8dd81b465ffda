// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class HyperLinkClickArgs {
    public <R>R getFieldName() {
        return null;
    }
    public kd.bos.form.events.HyperLinkClickEvent getHyperLinkClickEvent() {
        return null;
    }
    public <R>R setCancel(boolean p0) {
        return null;
    }
}
