package kd.bos.workflow.aimodeling.model;

public class AIAutoAudit {
    public <R>R setCondition(kd.bos.workflow.aimodeling.model.AIConditionalRule p0) {
        return null;
    }
    public <R>R setDecision(String p0) {
        return null;
    }
    public <R>R setEnabled(Boolean p0) {
        return null;
    }
    public <R>R setHandler(String p0) {
        return null;
    }
    public <R>R setOpinion(String p0) {
        return null;
    }
    public <R>R setUsePartAsAuditor(Boolean p0) {
        return null;
    }
}
