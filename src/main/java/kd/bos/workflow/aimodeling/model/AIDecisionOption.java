package kd.bos.workflow.aimodeling.model;

public class AIDecisionOption {
    public <R>R setAuditType(String p0) {
        return null;
    }
    public <R>R setDefaultDecision(Object p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setRejectNodeIds(java.util.List<String> p0) {
        return null;
    }
}
