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
    private Long taskcenterruleid;
    private String activitstate;
    private Long userid;
    private kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity taskCenterRuleEntity;
    @SuppressWarnings("unchecked")
    public <R>R getTaskcenterruleid() {
        return (R) taskcenterruleid;
    }
    public void setTaskcenterruleid(Long p0) {
        this.taskcenterruleid = p0;
    }
    public String getActivitstate() {
        return activitstate;
    }
    public <R>R setActivitstate(String p0) {
        this.activitstate = p0;
        return null;
    }
    public kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity getTaskCenterRuleEntity() {
        return taskCenterRuleEntity;
    }
    public <R>R setTaskCenterRuleEntity(kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterRuleEntity p0) {
        this.taskCenterRuleEntity = p0;
        return null;
    }
    public Long getUserid() {
        return userid;
    }
    public <R>R setUserid(long p0) {
        this.userid = p0;
        return null;
    }
}
