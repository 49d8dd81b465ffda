package kd.bos.workflow.aimodeling.model;

public class AIWaitTask extends kd.bos.workflow.aimodeling.model.AIFlowNode {
    public <R>R setTimingModel(java.util.HashMap<String,Object> p0) {
        return null;
    }
}
