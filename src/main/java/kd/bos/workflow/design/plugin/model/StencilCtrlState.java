package kd.bos.workflow.design.plugin.model;

public class StencilCtrlState {
    public <R>R getHidden() {
        return null;
    }
    public <R>R getReadonly() {
        return null;
    }
}
