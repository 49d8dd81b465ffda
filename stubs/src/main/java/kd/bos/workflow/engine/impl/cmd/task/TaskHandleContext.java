// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task;

public class TaskHandleContext extends AgentTaskHandleContext {
    private kd.bos.workflow.bpmn.model.UserTask flowElement;
    private Boolean onlyView;
    private Boolean taskExist;
    private String taskNotExistReason;
    public Boolean getBillExist() {
        return null;
    }
    public Boolean getBillView() {
        return null;
    }
    public Boolean getDelegate() {
        return null;
    }
    public kd.bos.workflow.bpmn.model.UserTask getFlowElement() {
        return flowElement;
    }
    public Boolean getForceRejectTask() {
        return null;
    }
    public String getFormKey() {
        return null;
    }
    public String getMobileFormKey() {
        return null;
    }
    public Boolean getOnlyView() {
        return onlyView;
    }
    public String getPageParameter() {
        return null;
    }
    public Boolean getPcShow() {
        return null;
    }
    public kd.bos.workflow.engine.task.TaskInfo getTask() {
        return null;
    }
    public Boolean getTaskCoordinate() {
        return null;
    }
    public Boolean getTaskExist() {
        return taskExist;
    }
    public Long getTaskId() {
        return null;
    }
    public String getTaskNotExistReason() {
        return taskNotExistReason;
    }
    public String getType() {
        return null;
    }
    public Object getVaraibleValue(String p0) {
        return null;
    }
    public java.util.Map<String,Object> getVaraibles() {
        return null;
    }
    public Boolean isFromHistory() {
        return Boolean.FALSE;
    }
    public Boolean isShowByURL() {
        return Boolean.FALSE;
    }
    public void setFlowElement(kd.bos.workflow.bpmn.model.AuditTask p0) {
        this.flowElement = p0;
    }
    public void setOnlyView(Boolean p0) {
        this.onlyView = p0;
    }
    public void setTaskExist(Boolean p0) {
        this.taskExist = p0;
    }
    public void setTaskNotExistReason(String p0) {
        this.taskNotExistReason = p0;
    }
}
