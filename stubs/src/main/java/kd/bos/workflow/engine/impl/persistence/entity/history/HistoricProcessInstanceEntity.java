// Stand-in for the host platform: plain members as the plugins call them (values set are given back).
package kd.bos.workflow.engine.impl.persistence.entity.history;

@SuppressWarnings("unchecked")
public class HistoricProcessInstanceEntity {
    private Object billNo;
    private String businessKey;
    private Object endTime;
    private Object endType;
    private Object entitynumber;
    private Object id;
    private Long processDefinitionId;
    private Long processInstanceId;
    private String processType;
    private Object schemeId;
    private Object superProcessInstanceId;
    private Object testingPlanId;
    public <R>R getBillNo() {
        return (R) billNo;
    }
    public void setBillNo(Object p0) {
        this.billNo = p0;
    }
    public String getBusinessKey() {
        return businessKey;
    }
    public void setBusinessKey(String p0) {
        this.businessKey = p0;
    }
    public <R>R getEndTime() {
        return (R) endTime;
    }
    public void setEndTime(Object p0) {
        this.endTime = p0;
    }
    public <R>R getEndType() {
        return (R) endType;
    }
    public void setEndType(Object p0) {
        this.endType = p0;
    }
    public <R>R getEntitynumber() {
        return (R) entitynumber;
    }
    public void setEntitynumber(Object p0) {
        this.entitynumber = p0;
    }
    public <R>R getId() {
        return (R) id;
    }
    public void setId(Object p0) {
        this.id = p0;
    }
    public Long getProcessDefinitionId() {
        return processDefinitionId;
    }
    public void setProcessDefinitionId(Long p0) {
        this.processDefinitionId = p0;
    }
    public Long getProcessInstanceId() {
        return processInstanceId;
    }
    public void setProcessInstanceId(Long p0) {
        this.processInstanceId = p0;
    }
    public String getProcessType() {
        return processType;
    }
    public void setProcessType(String p0) {
        this.processType = p0;
    }
    public <R>R getSchemeId() {
        return (R) schemeId;
    }
    public void setSchemeId(Object p0) {
        this.schemeId = p0;
    }
    public <R>R getSuperProcessInstanceId() {
        return (R) superProcessInstanceId;
    }
    public void setSuperProcessInstanceId(Object p0) {
        this.superProcessInstanceId = p0;
    }
    public <R>R getTestingPlanId() {
        return (R) testingPlanId;
    }
    public void setTestingPlanId(Object p0) {
        this.testingPlanId = p0;
    }
}
