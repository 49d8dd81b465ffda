// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

public class TaskHandleLogEntity {
    public <R>R getAssigneeFormat() {
        return null;
    }
    public <R>R getAssigneeid() {
        return null;
    }
    public <R>R getCreateDate() {
        return null;
    }
    public <R>R getOpinion() {
        return null;
    }
    public <R>R getOwnerFormat() {
        return null;
    }
    public <R>R getOwnerId() {
        return null;
    }
}
