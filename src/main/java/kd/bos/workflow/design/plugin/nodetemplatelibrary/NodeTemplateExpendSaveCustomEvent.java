package kd.bos.workflow.design.plugin.nodetemplatelibrary;

public class NodeTemplateExpendSaveCustomEvent extends kd.bos.form.events.CustomEventArgs {
    public <R>R getExpendPropertiesMap() {
        return null;
    }
    public <R>R getVerifyInformation() {
        return null;
    }
    public <R>R setCancel(boolean p0) {
        return null;
    }
    public <R>R setVerifyInformation(String p0) {
        return null;
    }
}
