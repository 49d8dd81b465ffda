// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public class BeforeFilterF7SelectEvent {
    public java.util.Map<String, Object> getCustomParams() {
        return null;
    }
    public <R>R getCustomQFilters() {
        return null;
    }
    public <R>R getFieldName() {
        return null;
    }
    public <R>R getQfilters() {
        return null;
    }
    public <R>R setCancel(boolean p0) {
        return null;
    }
    public <R>R setFormId(String p0) {
        return null;
    }
}
