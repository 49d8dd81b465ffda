// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

public class ExecutionEntity implements kd.bos.workflow.engine.delegate.DelegateExecution {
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
    private Integer suspensionState;
    private boolean scope;
    public Long getId() {
        return id;
    }
    public void setId(Long p0) {
        this.id = p0;
    }
    public String getActivityId() {
        return activityId;
    }
    public void setActivityId(String p0) {
        this.activityId = p0;
    }
    public String getBillNo() {
        return billNo;
    }
    public void setBillNo(String p0) {
        this.billNo = p0;
    }
    public String getBusinessKey() {
        return businessKey;
    }
    public void setBusinessKey(String p0) {
        this.businessKey = p0;
    }
    public String getEntityNumber() {
        return entityNumber;
    }
    public void setEntityNumber(String p0) {
        this.entityNumber = p0;
    }
    public String getEntraBillName() {
        return entraBillName;
    }
    public void setEntraBillName(String p0) {
        this.entraBillName = p0;
    }
    public String getName() {
        return name;
    }
    public void setName(String p0) {
        this.name = p0;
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
    public Long getRootProcessInstanceId() {
        return rootProcessInstanceId;
    }
    public void setRootProcessInstanceId(Long p0) {
        this.rootProcessInstanceId = p0;
    }
    public kd.bos.workflow.api.constants.ProcessType getProcessType() {
        return processType;
    }
    public void setProcessType(kd.bos.workflow.api.constants.ProcessType p0) {
        this.processType = p0;
    }
    public Long getSchemeId() {
        return schemeId;
    }
    public void setSchemeId(Long p0) {
        this.schemeId = p0;
    }
    public Long getSuperExecutionId() {
        return superExecutionId;
    }
    public void setSuperExecutionId(Long p0) {
        this.superExecutionId = p0;
    }
    public Integer getSuspensionState() {
        return suspensionState;
    }
    public void setSuspensionState(Integer p0) {
        this.suspensionState = p0;
    }
    public boolean isScope() {
        return scope;
    }
    public void setScope(boolean p0) {
        this.scope = p0;
    }
}
