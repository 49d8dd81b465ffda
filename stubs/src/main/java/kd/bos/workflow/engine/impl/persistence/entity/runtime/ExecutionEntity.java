// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

public class ExecutionEntity implements kd.bos.workflow.engine.delegate.DelegateExecution {
    public String getActivityId() {
        return activityId;
    }
    public String getBillNo() {
        return billNo;
    }
    public String getBusinessKey() {
        return businessKey;
    }
    public String getEntityNumber() {
        return entityNumber;
    }
    public String getEntraBillName() {
        return entraBillName;
    }
    public Long getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public Long getProcessDefinitionId() {
        return processDefinitionId;
    }
    public Long getProcessInstanceId() {
        return processInstanceId;
    }
    public kd.bos.workflow.api.constants.ProcessType getProcessType() {
        return processType;
    }
    public Long getSchemeId() {
        return schemeId;
    }
    public Long getSuperExecutionId() {
        return superExecutionId;
    }
    public String getSuspensionState() {
        return suspensionState;
    }
    public boolean isScope() {
        return scope;
    }
    private Long id;
    private String activityId;
    private String billNo;
    private String businessKey;
    private String entityNumber;
    private String entraBillName;
    private String name;
    private Long processDefinitionId;
    private Long processInstanceId;
    private Long rootProcessInstanceId;
    private kd.bos.workflow.api.constants.ProcessType processType;
    private Long schemeId;
    private Long superExecutionId;
    private String suspensionState;
    private boolean scope;
    public void setId(Long p0) {
        this.id = p0;
    }
    public void setActivityId(String p0) {
        this.activityId = p0;
    }
    public void setBillNo(String p0) {
        this.billNo = p0;
    }
    public void setBusinessKey(String p0) {
        this.businessKey = p0;
    }
    public void setEntityNumber(String p0) {
        this.entityNumber = p0;
    }
    public void setEntraBillName(String p0) {
        this.entraBillName = p0;
    }
    public void setName(String p0) {
        this.name = p0;
    }
    public void setProcessDefinitionId(Long p0) {
        this.processDefinitionId = p0;
    }
    public void setProcessInstanceId(Long p0) {
        this.processInstanceId = p0;
    }
    public Long getRootProcessInstanceId() {
        return rootProcessInstanceId;
    }
    public void setRootProcessInstanceId(Long p0) {
        this.rootProcessInstanceId = p0;
    }
    public void setProcessType(kd.bos.workflow.api.constants.ProcessType p0) {
        this.processType = p0;
    }
    public void setSchemeId(Long p0) {
        this.schemeId = p0;
    }
    public void setSuperExecutionId(Long p0) {
        this.superExecutionId = p0;
    }
    public void setSuspensionState(String p0) {
        this.suspensionState = p0;
    }
    public void setScope(boolean p0) {
        this.scope = p0;
    }
}
