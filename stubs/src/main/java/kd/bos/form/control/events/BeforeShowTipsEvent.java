// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class BeforeShowTipsEvent {
    public BeforeShowTipsEvent() {
    }
    public BeforeShowTipsEvent(Object p0) {
    }
    public <R>R getFormshowParameter() {
        return null;
    }
    /**
     * Always null here, even when a source was passed in, while the platform gives the event's
     * source.
     */
    public Object getSource() {
        return null;
    }
    public <R>R setFormshowParameter(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    public <R>R setParamsMap(java.util.Map<String,Object> p0) {
        return null;
    }
}
