// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.events;

public class F7SelectedListRemoveEvent extends java.util.EventObject {
    private final Object param;
    public F7SelectedListRemoveEvent(Object source, Object param) {
        super(source);
        this.param = param;
    }
    public Object getParam() {
        return param;
    }
}
