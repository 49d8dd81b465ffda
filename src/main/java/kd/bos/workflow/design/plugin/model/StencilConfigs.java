package kd.bos.workflow.design.plugin.model;

public class StencilConfigs {
    public <R>R getModelStencilConfigs() {
        return null;
    }
    public <R>R getSharedInfo() {
        return null;
    }
    public <R>R getStencilConfigMap() {
        return null;
    }
    public <R>R getStencilUiConfig() {
        return null;
    }
}
