// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class BeforeClickEvent {
    public <R>R getParamsMap() {
        return null;
    }
    public Object getSource() {
        return null;
    }
    public <R>R setCancel(boolean p0) {
        return null;
    }
    public <R>R setParamsMap(java.util.Map<String,Object> p0) {
        return null;
    }
}
