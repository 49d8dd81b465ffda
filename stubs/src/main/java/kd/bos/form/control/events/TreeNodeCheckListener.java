// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TreeNodeCheckListener {
    default void treeNodeCheck(kd.bos.form.control.events.TreeNodeCheckEvent evt) {
        
    }
}
