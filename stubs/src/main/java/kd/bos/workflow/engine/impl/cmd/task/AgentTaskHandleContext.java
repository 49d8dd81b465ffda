// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task;

public class AgentTaskHandleContext {
    public Boolean getBillExist() {
        return null;
    }
    public Boolean getBillView() {
        return null;
    }
    public String getDocumentation() {
        return null;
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
        return null;
    }
    public String getPageParameter() {
        return null;
    }
    public Boolean getPcShow() {
        return null;
    }
    public java.util.List<kd.bos.workflow.engine.task.TaskInfo> getRelateTaskInfos() {
        return null;
    }
    public String getStartAppId() {
        return null;
    }
    public kd.bos.workflow.engine.task.TaskInfo getTask() {
        return null;
    }
    public Boolean getTaskCoordinate() {
        return null;
    }
    public Boolean getTaskExist() {
        return null;
    }
    public Long getTaskId() {
        return null;
    }
    public String getTaskNotExistReason() {
        return null;
    }
    public String getType() {
        return null;
    }
    public Boolean isFromHistory() {
        return Boolean.FALSE;
    }
    public Boolean isShowByURL() {
        return Boolean.FALSE;
    }
}
