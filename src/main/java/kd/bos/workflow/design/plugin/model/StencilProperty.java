package kd.bos.workflow.design.plugin.model;

public class StencilProperty {
    public <R>R getDefaultValue() {
        return null;
    }
    public <R>R getGroupId() {
        return null;
    }
    public <R>R getPropertyName() {
        return null;
    }
    public boolean isHide(String p0) {
        return false;
    }
    public <R>R setDefaultValue(Object p0) {
        return null;
    }
}
