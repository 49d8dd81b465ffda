// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task.center.util;

public class NavigationTreeNode {
    public <R>R getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
}
