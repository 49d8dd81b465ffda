// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

public class TaskEntity extends kd.bos.workflow.engine.task.TaskInfo {
    public <R>R getBillNo() {
        return null;
    }
    public <R>R getBusinessKey() {
        return null;
    }
    public String getCategory() {
        return null;
    }
    public String getControl() {
        return null;
    }
    public <R>R getEntityNumber() {
        return null;
    }
    public <R>R getExecutionId() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public Object getSource() {
        return null;
    }
    public <R>R getStartNameFormat() {
        return null;
    }
    public boolean isDisplay() {
        return false;
    }
}
