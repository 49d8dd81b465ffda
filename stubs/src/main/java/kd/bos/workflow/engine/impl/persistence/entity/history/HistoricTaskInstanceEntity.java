// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.history;

public class HistoricTaskInstanceEntity extends kd.bos.workflow.engine.task.TaskInfo {
    private Long assigneeId;
    @SuppressWarnings("unchecked")
    public <R>R getAssigneeId() {
        return (R) assigneeId;
    }
    public void setAssigneeId(Long assigneeId) {
        this.assigneeId = assigneeId;
    }
    public String getSource() {
        return null;
    }
    public <R>R getStartNameFormat() {
        return null;
    }
}
