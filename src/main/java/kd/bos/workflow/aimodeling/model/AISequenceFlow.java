package kd.bos.workflow.aimodeling.model;

public class AISequenceFlow {
    public <R>R setCondition(kd.bos.workflow.aimodeling.model.AIConditionalRule p0) {
        return null;
    }
    public <R>R setDefaultFlow(Boolean p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setSourceRef(String p0) {
        return null;
    }
    public <R>R setTargetRef(String p0) {
        return null;
    }
}
