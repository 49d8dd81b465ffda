package kd.bos.workflow.aimodeling.model;

public class AIFlowNode {
    public <R>R getName() {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public <R>R setExtAttrs(java.util.HashMap<String,Object> p0) {
        return null;
    }
    public <R>R setListeners(java.util.List<kd.bos.workflow.aimodeling.model.AIListener> p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
}
