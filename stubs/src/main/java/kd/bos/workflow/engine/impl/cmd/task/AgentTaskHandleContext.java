// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task;

public class AgentTaskHandleContext {
    public <R>R getBillExist() {
        return null;
    }
    public kd.bos.mvc.bill.BillView getBillView() {
        return null;
    }
    public <R>R getDocumentation() {
        return null;
    }
    public <R>R getForceRejectTask() {
        return null;
    }
    public <R>R getFormKey() {
        return null;
    }
    public <R>R getMobileFormKey() {
        return null;
    }
    public <R>R getOnlyView() {
        return null;
    }
    public <R>R getPageParameter() {
        return null;
    }
    public <R>R getPcShow() {
        return null;
    }
    public <R>R getRelateTaskInfos() {
        return null;
    }
    public <R>R getStartAppId() {
        return null;
    }
    public <R>R getTask() {
        return null;
    }
    public <R>R getTaskCoordinate() {
        return null;
    }
    public <R>R getTaskExist() {
        return null;
    }
    public <R>R getTaskId() {
        return null;
    }
    public <R>R getTaskNotExistReason() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public Boolean isFromHistory() {
        return Boolean.FALSE;
    }
    public Boolean isShowByURL() {
        return Boolean.FALSE;
    }
}
