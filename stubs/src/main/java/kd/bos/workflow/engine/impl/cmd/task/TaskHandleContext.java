// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.cmd.task;

public class TaskHandleContext {
    public <R>R getBillExist() {
        return null;
    }
    public kd.bos.mvc.bill.BillView getBillView() {
        return null;
    }
    public <R>R getDelegate() {
        return null;
    }
    public <R>R getFlowElement() {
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
    public <R>R getVaraibleValue(String p0) {
        return null;
    }
    public <R>R getVaraibles() {
        return null;
    }
    public Boolean isFromHistory() {
        return Boolean.FALSE;
    }
    public Boolean isShowByURL() {
        return Boolean.FALSE;
    }
    public <R>R setFlowElement(kd.bos.workflow.bpmn.model.AuditTask p0) {
        return null;
    }
    public <R>R setOnlyView(Boolean p0) {
        return null;
    }
    public <R>R setTaskExist(Boolean p0) {
        return null;
    }
    public <R>R setTaskNotExistReason(String p0) {
        return null;
    }
}
