// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TreeNodeQueryListener {
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void queryTreeNodeChildren(kd.bos.form.control.events.TreeNodeEvent treeNodeEvent) {
        
    }
    default void treeNodeCheck(kd.bos.form.control.events.TreeNodeCheckEvent evt) {
        
    }
    default void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent nodeEvent) {
        
    }
    default void treeNodeDoubleClick(kd.bos.form.control.events.TreeNodeEvent e) {
        
    }
    default void treeNodeDragged(kd.bos.form.control.events.TreeNodeDragEvent treeNodeDragEvent) {
        
    }
}
