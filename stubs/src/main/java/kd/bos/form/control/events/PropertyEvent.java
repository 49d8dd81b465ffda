// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class PropertyEvent {
    public PropertyEvent() {
    }
    public PropertyEvent(Object p0, String p1, String p2, String p3, java.util.Map<String,Object> p4) {
    }
}
