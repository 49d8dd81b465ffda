// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class ClickEvent extends java.util.EventObject {
    public ClickEvent(Object p0) {
        super(p0);
    }
    public java.util.Map<String,Object> getParamsMap() {
        return null;
    }
}
