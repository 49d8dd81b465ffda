// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

public class TaskCenterNavigationEntity extends kd.bos.workflow.engine.impl.persistence.entity.Entity {
    public <R>R getTaskcenterruleid() {
        return null;
    }
    public <R>R setActivitstate(String p0) {
        return null;
    }
    public <R>R setTaskCenterRuleEntity(kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity p0) {
        return null;
    }
    public <R>R setUserid(long p0) {
        return null;
    }
}
