// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

public class TaskCenterRuleEntity {
    public <R>R getActivitstate() {
        return null;
    }
    public kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity getConditionalRuleModel() {
        return null;
    }
    public <R>R getExpression() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public <R>R getOperationMetas() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public <R>R setActivitstate(String p0) {
        return null;
    }
    public <R>R setConditionalRuleModel(kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity p0) {
        return null;
    }
    public <R>R setExpression(String p0) {
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.ILocaleString p0) {
        return null;
    }
    public <R>R setNumber(String p0) {
        return null;
    }
    public <R>R setOperationMetas(java.util.List<kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterOperationMetaEntity> p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
    public <R>R setUserid(Object p0) {
        return null;
    }
}
