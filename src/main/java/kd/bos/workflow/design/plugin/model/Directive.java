package kd.bos.workflow.design.plugin.model;

public class Directive {
    public Directive() {
    }
    public Directive(String p0, Object p1, String p2, String p3, kd.bos.form.IFormView p4) {
    }
    public Directive(String p0, String p1, String p2, boolean p3, kd.bos.form.IFormView p4) {
    }
    public <R>R getCurrentView() {
        return null;
    }
    public <R>R getGroup() {
        return null;
    }
    public <R>R getItemId() {
        return null;
    }
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return null;
    }
    public <R>R getValue() {
        return null;
    }
}
