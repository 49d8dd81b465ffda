package kd.bos.workflow.design.plugin;

public class CustomBasedataFilterEvent {
    public CustomBasedataFilterEvent() {
    }
    public CustomBasedataFilterEvent(kd.bos.form.IFormView p0, Object p1, Object p2, String p3) {
    }
    public <R>R getCustomBasedataFilter() {
        return null;
    }
    public <R>R getCustomRootOrgId() {
        return null;
    }
}
