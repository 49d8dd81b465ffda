// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

public class TaskEntity extends kd.bos.workflow.engine.task.Task {
    public String getSource() {
        return null;
    }
    public <R>R getStartNameFormat() {
        return null;
    }
    private boolean display = true;
    public boolean isDisplay() {
        return display;
    }
    public void setDisplay(boolean p0) {
        this.display = p0;
    }
}
