// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TreeNodeQueryListener {
    default void queryTreeNodeChildren(kd.bos.form.control.events.TreeNodeEvent treeNodeEvent) {
    }
}
