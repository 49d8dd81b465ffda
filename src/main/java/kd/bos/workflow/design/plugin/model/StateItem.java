package kd.bos.workflow.design.plugin.model;

public class StateItem {
    public StateItem() {
    }
    public StateItem(String p0, Boolean p1) {
    }
    public <R>R getName() {
        return null;
    }
    public <R>R getValue() {
        return null;
    }
}
