package kd.bos.workflow.aimodeling.model;

public class AIProcess {
    public <R>R getAllowWithdraw() {
        return null;
    }
    public <R>R getAutoAuditWhenSamePerson() {
        return null;
    }
    public <R>R getBillCode() {
        return null;
    }
    public <R>R getBillId() {
        return null;
    }
    public <R>R getBillName() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public kd.bos.workflow.api.constants.ProcessType getProcessType() {
        return null;
    }
    public <R>R setAllowWithdraw(Boolean p0) {
        return null;
    }
    public <R>R setAutoAuditWhenSamePerson(Boolean p0) {
        return null;
    }
    public <R>R setBillCode(String p0) {
        return null;
    }
    public <R>R setBillExceptions(java.util.List<kd.bos.workflow.aimodeling.model.AIBillExceptionOp> p0) {
        return null;
    }
    public <R>R setBillId(String p0) {
        return null;
    }
    public <R>R setBillName(String p0) {
        return null;
    }
    public <R>R setExecutionListeners(java.util.List<kd.bos.workflow.aimodeling.model.AIListener> p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setProcessType(String p0) {
        return null;
    }
}
