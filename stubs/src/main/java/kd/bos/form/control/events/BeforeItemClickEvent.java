// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends kd.bos.form.control.events.ItemClickEvent {
    public BeforeItemClickEvent() {
    }
    public BeforeItemClickEvent(Object p0, String p1, String p2) {
        super(p0, p1, p2);
    }
    private boolean cancel;
    public boolean isCancel() {
        return cancel;
    }
    public void setCancel(boolean p0) {
        this.cancel = p0;
    }
    public void setParamsMap(java.util.Map<String,Object> p0) {
        java.util.Map<String, Object> params = getParamsMap();
        params.putAll(p0);
    }
}
