package kd.bos.workflow.aimodeling.model;

public class AIAutoTask extends kd.bos.workflow.aimodeling.model.AIFlowNode {
    public <R>R setService(kd.bos.workflow.aimodeling.model.AIAutoTaskService p0) {
        return null;
    }
}
