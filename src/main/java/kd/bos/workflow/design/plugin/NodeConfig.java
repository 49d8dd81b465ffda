package kd.bos.workflow.design.plugin;

public class NodeConfig {
    public kd.bos.workflow.bpmn.model.DecisionOption getDecisionOption() {
        return null;
    }
    public kd.bos.metadata.entity.operation.Operation getOperation() {
        return null;
    }
    public <R>R getRecallOperation() {
        return null;
    }
    public <R>R setDecisionOption(kd.bos.workflow.bpmn.model.DecisionOption p0) {
        return null;
    }
    public <R>R setOperation(String p0) {
        return null;
    }
    public <R>R setRecallOperation(String p0) {
        return null;
    }
}
