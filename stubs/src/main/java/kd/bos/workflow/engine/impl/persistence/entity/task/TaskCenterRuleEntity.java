// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.task;

@SuppressWarnings("unchecked")
public class TaskCenterRuleEntity {
    private Object id;
    private Object activitstate;
    private kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity conditionalRuleModel;
    private Object expression;
    private Object name;
    private Object number;
    private Object operationMetas;
    private Object type;
    private Object userid;
    public <R>R getActivitstate() {
        return (R) activitstate;
    }
    public kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity getConditionalRuleModel() {
        return conditionalRuleModel;
    }
    public <R>R getExpression() {
        return (R) expression;
    }
    public <R>R getId() {
        return (R) id;
    }
    public void setId(Object p0) {
        this.id = p0;
    }
    public kd.bos.dataentity.entity.ILocaleString getName() {
        return (kd.bos.dataentity.entity.ILocaleString) name;
    }
    public <R>R getNumber() {
        return (R) number;
    }
    public <R>R getOperationMetas() {
        return (R) operationMetas;
    }
    public <R>R getType() {
        return (R) type;
    }
    public <R>R getUserid() {
        return (R) userid;
    }
    public <R>R setActivitstate(String p0) {
        this.activitstate = p0;
        return null;
    }
    public <R>R setConditionalRuleModel(kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntity p0) {
        this.conditionalRuleModel = p0;
        return null;
    }
    public <R>R setExpression(String p0) {
        this.expression = p0;
        return null;
    }
    public <R>R setName(kd.bos.dataentity.entity.ILocaleString p0) {
        this.name = p0;
        return null;
    }
    public <R>R setNumber(String p0) {
        this.number = p0;
        return null;
    }
    public <R>R setOperationMetas(java.util.List<kd.bos.workflow.engine.impl.persistence.entity.task.TaskCenterOperationMetaEntity> p0) {
        this.operationMetas = p0;
        return null;
    }
    public <R>R setType(String p0) {
        this.type = p0;
        return null;
    }
    public <R>R setUserid(Object p0) {
        this.userid = p0;
        return null;
    }
}
