// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

public class TaskCenterNavigationEntity extends kd.bos.workflow.engine.impl.persistence.entity.Entity {
    private kd.bos.dataentity.entity.ILocaleString name;
    private String number;
    public kd.bos.dataentity.entity.ILocaleString getName() {
        return name;
    }
    public void setName(kd.bos.dataentity.entity.ILocaleString p0) {
        this.name = p0;
    }
    public String getNumber() {
        return number;
    }
    public void setNumber(String p0) {
        this.number = p0;
    }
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
