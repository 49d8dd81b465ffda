// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TreeNodeDragListener {
    default void treeNodeDragged(kd.bos.form.control.events.TreeNodeDragEvent treeNodeDragEvent) {
    }
}
