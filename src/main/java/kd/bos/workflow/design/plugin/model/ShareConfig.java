package kd.bos.workflow.design.plugin.model;

public class ShareConfig {
    public <R>R getDisplayGroup() {
        return null;
    }
    public <R>R getGroup() {
        return null;
    }
    public <R>R getGroupName() {
        return null;
    }
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return null;
    }
    public <R>R getPropertyName() {
        return null;
    }
    public <R>R getStencilTypes() {
        return null;
    }
    public boolean isSameEntity() {
        return false;
    }
}
