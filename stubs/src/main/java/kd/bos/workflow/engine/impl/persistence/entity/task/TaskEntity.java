// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

public class TaskEntity extends kd.bos.workflow.engine.task.Task {
    public String getCategory() {
        return null;
    }
    public String getControl() {
        return null;
    }
    public String getSource() {
        return null;
    }
    public <R>R getStartNameFormat() {
        return null;
    }
    public boolean isDisplay() {
        return false;
    }
}
