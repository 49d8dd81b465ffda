// Stand-in for the host platform: plain members as the plugins call them (values set are given back).
package kd.bos.form.control.events;

@SuppressWarnings("unchecked")
public class TreeNodeEvent {
    private Object source;
    private Object parentNodeId;
    private Object nodeId;

    public TreeNodeEvent() {
    }
    public TreeNodeEvent(kd.bos.form.control.TreeView p0, Object p1, long p2) {
        this.source = p0;
        this.nodeId = p1;
    }
    public TreeNodeEvent(kd.bos.form.control.TreeView p0, String p1, String p2) {
        this.source = p0;
        this.parentNodeId = p1;
        this.nodeId = p2;
    }
    public Object getNodeId() {
        return nodeId;
    }
    public <R>R getParentNodeId() {
        return (R) parentNodeId;
    }
    public Object getSource() {
        return source;
    }
}
