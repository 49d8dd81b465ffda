// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TreeNodeDragListener {
    default void queryTreeNodeChildren(kd.bos.form.control.events.TreeNodeEvent nodeEvent) {
        
    }
    default void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent treeNodeEvent) {
        
    }
    default void treeNodeDoubleClick(kd.bos.form.control.events.TreeNodeEvent treeNodeEvent) {
        
    }
    default void treeNodeDragged(kd.bos.form.control.events.TreeNodeDragEvent treeNodeDragEvent) {
        
    }
}
