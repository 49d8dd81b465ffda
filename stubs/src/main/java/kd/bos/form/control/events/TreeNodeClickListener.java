// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    default void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent nodeEvent) {
    }
    default void treeNodeDoubleClick(kd.bos.form.control.events.TreeNodeEvent e) {
    }
}
