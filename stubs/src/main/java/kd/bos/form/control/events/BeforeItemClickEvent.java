// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class BeforeItemClickEvent extends kd.bos.form.control.events.ItemClickEvent {
    public BeforeItemClickEvent() {
    }
    public BeforeItemClickEvent(Object p0, String p1, String p2) {
    }
    public String getItemKey() {
        return null;
    }
    public boolean isCancel() {
        return false;
    }
    public <R>R setCancel(boolean p0) {
        return null;
    }
    public <R>R setParamsMap(java.util.Map<String,Object> p0) {
        return null;
    }
}
