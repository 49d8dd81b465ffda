// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task;

public class TaskHandleContext extends AgentTaskHandleContext {
    private Boolean billExist;
    private Boolean billView;
    private Boolean delegate;
    private kd.bos.workflow.bpmn.model.UserTask flowElement;
    private Boolean forceRejectTask;
    private String formKey;
    private String mobileFormKey;
    private Boolean onlyView;
    private String pageParameter;
    private Boolean pcShow;
    private kd.bos.workflow.engine.task.TaskInfo task;
    private Boolean taskCoordinate;
    private Boolean taskExist;
    private Long taskId;
    private String taskNotExistReason;
    private String type;
    private java.util.Map<String,Object> varaibles;
    private Boolean fromHistory = Boolean.FALSE;
    private Boolean showByURL = Boolean.FALSE;
    public Boolean getBillExist() {
        return billExist;
    }
    public Boolean getBillView() {
        return billView;
    }
    public Boolean getDelegate() {
        return delegate;
    }
    public kd.bos.workflow.bpmn.model.UserTask getFlowElement() {
        return flowElement;
    }
    public Boolean getForceRejectTask() {
        return forceRejectTask;
    }
    public String getFormKey() {
        return formKey;
    }
    public String getMobileFormKey() {
        return mobileFormKey;
    }
    public Boolean getOnlyView() {
        return onlyView;
    }
    public String getPageParameter() {
        return pageParameter;
    }
    public Boolean getPcShow() {
        return pcShow;
    }
    public kd.bos.workflow.engine.task.TaskInfo getTask() {
        return task;
    }
    public Boolean getTaskCoordinate() {
        return taskCoordinate;
    }
    public Boolean getTaskExist() {
        return taskExist;
    }
    public Long getTaskId() {
        return taskId;
    }
    public String getTaskNotExistReason() {
        return taskNotExistReason;
    }
    public String getType() {
        return type;
    }
    public Object getVaraibleValue(String p0) {
        return null;
    }
    public java.util.Map<String,Object> getVaraibles() {
        return varaibles;
    }
    public Boolean isFromHistory() {
        return fromHistory;
    }
    public Boolean isShowByURL() {
        return showByURL;
    }
    public void setFlowElement(kd.bos.workflow.bpmn.model.AuditTask p0) {
        this.flowElement = p0;
    }
    public void setOnlyView(Boolean p0) {
        this.onlyView = p0;
        this.onlyView = p0;
    }
    public void setTaskExist(Boolean p0) {
        this.taskExist = p0;
        this.taskExist = p0;
    }
    public void setTaskNotExistReason(String p0) {
        this.taskNotExistReason = p0;
        this.taskNotExistReason = p0;
    }
    public void setBillExist(Boolean p0) {
        this.billExist = p0;
    }
    public void setBillView(Boolean p0) {
        this.billView = p0;
    }
    public void setDelegate(Boolean p0) {
        this.delegate = p0;
    }
    public void setForceRejectTask(Boolean p0) {
        this.forceRejectTask = p0;
    }
    public void setFormKey(String p0) {
        this.formKey = p0;
    }
    public void setMobileFormKey(String p0) {
        this.mobileFormKey = p0;
    }
    public void setPageParameter(String p0) {
        this.pageParameter = p0;
    }
    public void setPcShow(Boolean p0) {
        this.pcShow = p0;
    }
    public void setTask(kd.bos.workflow.engine.task.TaskInfo p0) {
        this.task = p0;
    }
    public void setTaskCoordinate(Boolean p0) {
        this.taskCoordinate = p0;
    }
    public void setTaskId(Long p0) {
        this.taskId = p0;
    }
    public void setType(String p0) {
        this.type = p0;
    }
    public void setVaraibles(java.util.Map<String,Object> p0) {
        this.varaibles = p0;
    }
    public void setFromHistory(Boolean p0) {
        this.fromHistory = p0;
    }
    public void setShowByURL(Boolean p0) {
        this.showByURL = p0;
    }
}
