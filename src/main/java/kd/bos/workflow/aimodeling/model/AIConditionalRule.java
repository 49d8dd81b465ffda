package kd.bos.workflow.aimodeling.model;

public class AIConditionalRule {
    public <R>R setElementId(String p0) {
        return null;
    }
    public <R>R setEntries(java.util.List<kd.bos.workflow.aimodeling.model.AIConditionalEntry> p0) {
        return null;
    }
    public <R>R setExpression(String p0) {
        return null;
    }
    public <R>R setPlugin(String p0) {
        return null;
    }
    public <R>R setProperty(String p0) {
        return null;
    }
    public <R>R setShowText(String p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
}
