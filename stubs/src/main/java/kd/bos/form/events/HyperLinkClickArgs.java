// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

/** A list's hyperlink click (the event of the clicked cell); a plugin may cancel the platform's own handling. */
public class HyperLinkClickArgs {
    @SuppressWarnings("unchecked")
    public <R>R getFieldName() {
        return event == null ? null : (R) event.getFieldName();
    }
    public kd.bos.form.events.HyperLinkClickEvent getHyperLinkClickEvent() {
        return event;
    }
    public <R>R setCancel(boolean p0) {
        this.cancel = p0;
        return null;
    }

    private kd.bos.form.events.HyperLinkClickEvent event;
    private boolean cancel;

    public HyperLinkClickArgs() {
    }
    public HyperLinkClickArgs(kd.bos.form.events.HyperLinkClickEvent event) {
        this.event = event;
    }
    public boolean isCancel() {
        return cancel;
    }
}
