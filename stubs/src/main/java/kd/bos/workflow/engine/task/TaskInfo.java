// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.task;

public class TaskInfo {
    private String billNo;
    private String businessKey;
    private String category;
    private String control;
    private kd.bos.dataentity.entity.ILocaleString entityName;
    private String entityNumber;
    private Long executionId;
    private String formKey;
    private String handleState;
    private Long id;
    private Long parentTaskId;
    private Long processDefinitionId;
    private Long processInstanceId;
    private String processType;
    private String processingMobilePage;
    private String processingPage;
    private kd.bos.dataentity.entity.ILocaleString startName;
    private Long starterId;
    private kd.bos.dataentity.entity.ILocaleString subject;
    private String suspensionState;
    private String taskDefinitionKey;
    private boolean active;
    private boolean bizTask;
    private boolean taskEnd;
    public <R>R getBatchOp() {
        return null;
    }
    public String getBillNo() {
        return billNo;
    }
    public <R>R getBizTraceNo() {
        return null;
    }
    public String getBusinessKey() {
        return businessKey;
    }
    public <R>R getCaptionMob() {
        return null;
    }
    public <R>R getCaptionPC() {
        return null;
    }
    public String getCategory() {
        return category;
    }
    public String getControl() {
        return control;
    }
    public <R>R getData() {
        return null;
    }
    public kd.bos.dataentity.entity.ILocaleString getEntityName() {
        return entityName;
    }
    public String getEntityNumber() {
        return entityNumber;
    }
    public Long getExecutionId() {
        return executionId;
    }
    public String getFormKey() {
        return formKey;
    }
    public String getHandleState() {
        return handleState;
    }
    public Long getId() {
        return id;
    }
    public Long getParentTaskId() {
        return parentTaskId;
    }
    public Long getProcessDefinitionId() {
        return processDefinitionId;
    }
    public Long getProcessInstanceId() {
        return processInstanceId;
    }
    public String getProcessType() {
        return processType;
    }
    public String getProcessingMobilePage() {
        return processingMobilePage;
    }
    public String getProcessingPage() {
        return processingPage;
    }
    public kd.bos.dataentity.entity.ILocaleString getStartName() {
        return startName;
    }
    public Long getStarterId() {
        return starterId;
    }
    public kd.bos.dataentity.entity.ILocaleString getSubject() {
        return subject;
    }
    public String getSuspensionState() {
        return suspensionState;
    }
    public String getTaskDefinitionKey() {
        return taskDefinitionKey;
    }
    public <R>R getValidateOperation() {
        return null;
    }
    public boolean isActive() {
        return active;
    }
    public boolean isBizTask() {
        return bizTask;
    }
    public boolean isTaskEnd() {
        return taskEnd;
    }
    public void setBillNo(String p0) {
        this.billNo = p0;
        this.billNo = p0;
    }
    public void setBusinessKey(String p0) {
        this.businessKey = p0;
        this.businessKey = p0;
    }
    public void setCategory(String p0) {
        this.category = p0;
        this.category = p0;
    }
    public void setControl(String p0) {
        this.control = p0;
        this.control = p0;
    }
    public void setEntityName(kd.bos.dataentity.entity.ILocaleString p0) {
        this.entityName = p0;
        this.entityName = p0;
    }
    public void setEntityNumber(String p0) {
        this.entityNumber = p0;
        this.entityNumber = p0;
    }
    public void setExecutionId(Long p0) {
        this.executionId = p0;
        this.executionId = p0;
    }
    public void setFormKey(String p0) {
        this.formKey = p0;
        this.formKey = p0;
    }
    public void setId(Long p0) {
        this.id = p0;
        this.id = p0;
    }
    public void setParentTaskId(Long p0) {
        this.parentTaskId = p0;
        this.parentTaskId = p0;
    }
    public void setProcessDefinitionId(Long p0) {
        this.processDefinitionId = p0;
        this.processDefinitionId = p0;
    }
    public void setProcessInstanceId(Long p0) {
        this.processInstanceId = p0;
        this.processInstanceId = p0;
    }
    public void setProcessType(String p0) {
        this.processType = p0;
        this.processType = p0;
    }
    public void setStartName(kd.bos.dataentity.entity.ILocaleString p0) {
        this.startName = p0;
        this.startName = p0;
    }
    public void setStarterId(Long p0) {
        this.starterId = p0;
        this.starterId = p0;
    }
    public void setSubject(kd.bos.dataentity.entity.ILocaleString p0) {
        this.subject = p0;
        this.subject = p0;
    }
    public void setSuspensionState(String p0) {
        this.suspensionState = p0;
        this.suspensionState = p0;
    }
    public void setTaskDefinitionKey(String p0) {
        this.taskDefinitionKey = p0;
        this.taskDefinitionKey = p0;
    }
    public void setActive(boolean p0) {
        this.active = p0;
        this.active = p0;
    }
    public void setBizTask(boolean p0) {
        this.bizTask = p0;
        this.bizTask = p0;
    }
    public void setTaskEnd(boolean p0) {
        this.taskEnd = p0;
        this.taskEnd = p0;
    }
    public void setHandleState(String p0) {
        this.handleState = p0;
    }
    public void setProcessingMobilePage(String p0) {
        this.processingMobilePage = p0;
    }
    public void setProcessingPage(String p0) {
        this.processingPage = p0;
    }
}
