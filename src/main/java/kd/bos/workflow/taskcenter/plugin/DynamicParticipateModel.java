package kd.bos.workflow.taskcenter.plugin;

public class DynamicParticipateModel {
    public <R>R getNodeId() {
        return null;
    }
    public <R>R getUserIds() {
        return null;
    }
}
