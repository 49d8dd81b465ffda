// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TreeNodeCheckListener {
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void queryTreeNodeChildren(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }
    default void treeNodeCheck(kd.bos.form.control.events.TreeNodeCheckEvent evt) {
        
    }
    default void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }
    default void treeNodeDoubleClick(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }
}
