// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public class TreeNodeEvent {
    public TreeNodeEvent() {
    }
    public TreeNodeEvent(kd.bos.form.control.TreeView p0, Object p1, long p2) {
    }
    public TreeNodeEvent(kd.bos.form.control.TreeView p0, String p1, String p2) {
    }
    public <R>R getNodeId() {
        return null;
    }
    public Object getSource() {
        return null;
    }
}
