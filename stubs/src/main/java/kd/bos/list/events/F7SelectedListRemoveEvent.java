// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.events;

public class F7SelectedListRemoveEvent {
    public Object getParam() {
        return null;
    }
}
