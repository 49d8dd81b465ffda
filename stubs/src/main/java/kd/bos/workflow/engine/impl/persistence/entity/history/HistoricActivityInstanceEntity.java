// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.history;

@SuppressWarnings("unchecked")
public class HistoricActivityInstanceEntity {
    private Long id;
    private String activityId;
    private String activityName;
    private String activityType;
    private String businessKey;
    private String entityNumber;
    private Long processDefinitionId;
    private Long assigneeId;
    public <R>R getActivityId() {
        return (R) activityId;
    }
    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }
    public String getActivityName() {
        return activityName;
    }
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }
    public String getActivityType() {
        return activityType;
    }
    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }
    public Long getAssigneeId() {
        return assigneeId;
    }
    public void setAssigneeId(Long assigneeId) {
        this.assigneeId = assigneeId;
    }
    public String getBusinessKey() {
        return businessKey;
    }
    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }
    public String getEntityNumber() {
        return entityNumber;
    }
    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }
    public Long getId() {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getProcessDefinitionId() {
        return processDefinitionId;
    }
    public void setProcessDefinitionId(Long processDefinitionId) {
        this.processDefinitionId = processDefinitionId;
    }
}
