// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public class BeforeF7SelectEvent {
    public <R>R addCustomQFilter(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    private final java.util.List<kd.bos.orm.query.QFilter> customQFilters = new java.util.ArrayList<>();
    public java.util.List<kd.bos.orm.query.QFilter> getCustomQFilters() {
        return customQFilters;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return null;
    }
    public <R>R setCancel(boolean p0) {
        return null;
    }
    public <R>R setCustomQFilters(java.util.List<kd.bos.orm.query.QFilter> p0) {
        return null;
    }
}
