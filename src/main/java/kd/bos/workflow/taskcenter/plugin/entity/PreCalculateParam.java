package kd.bos.workflow.taskcenter.plugin.entity;

public class PreCalculateParam {
    public <R>R getAuditNumber() {
        return null;
    }
    public kd.bos.workflow.bpmn.model.AuditTask getAuditTask() {
        return null;
    }
    public <R>R getAuditType() {
        return null;
    }
    public <R>R getBusinessKey() {
        return null;
    }
    public <R>R getTaskInfo() {
        return null;
    }
    public <R>R getTaskid() {
        return null;
    }
    public <R>R setAuditNumber(String p0) {
        return null;
    }
    public <R>R setAuditTask(kd.bos.workflow.bpmn.model.AuditTask p0) {
        return null;
    }
    public <R>R setAuditType(String p0) {
        return null;
    }
    public <R>R setBusinessKey(Object p0) {
        return null;
    }
    public <R>R setTaskInfo(Object p0) {
        return null;
    }
    public <R>R setTaskid(Long p0) {
        return null;
    }
}
