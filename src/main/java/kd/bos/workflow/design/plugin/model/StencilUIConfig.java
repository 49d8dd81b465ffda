package kd.bos.workflow.design.plugin.model;

public class StencilUIConfig {
    public <R>R getDesigner() {
        return null;
    }
    public <R>R getDesignerState(String p0) {
        return null;
    }
    public <R>R getDesignerStencilCtrlState(String p0) {
        return null;
    }
    public <R>R getOption(String p0) {
        return null;
    }
    public <R>R getOptions() {
        return null;
    }
    public <R>R getScheme() {
        return null;
    }
    public <R>R getSchemeState(String p0) {
        return null;
    }
    public <R>R getSchemeStencilCtrlState(String p0) {
        return null;
    }
    public <R>R setDesigner(kd.bos.workflow.design.plugin.model.StencilCtrlState p0) {
        return null;
    }
    public <R>R setScheme(kd.bos.workflow.design.plugin.model.StencilCtrlState p0) {
        return null;
    }
}
