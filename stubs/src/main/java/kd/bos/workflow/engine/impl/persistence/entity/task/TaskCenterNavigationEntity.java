// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

public class TaskCenterNavigationEntity {
    public <R>R getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public <R>R getTaskcenterruleid() {
        return null;
    }
    public <R>R setActivitstate(String p0) {
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setNumber(String p0) {
        return null;
    }
    public <R>R setTaskCenterRuleEntity(kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity p0) {
        return null;
    }
    public <R>R setUserid(long p0) {
        return null;
    }
}
