// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public class BeforeF7SelectEvent {
    public void addCustomQFilter(kd.bos.orm.query.QFilter p0) {
        customQFilters.add(p0);
    }
    private java.util.List<kd.bos.orm.query.QFilter> customQFilters = new java.util.ArrayList<>();
    public java.util.List<kd.bos.orm.query.QFilter> getCustomQFilters() {
        return customQFilters;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() {
        return property;
    }
    public <R>R setCancel(boolean p0) {
        this.cancel = p0;
        return null;
    }
    public void setCustomQFilters(java.util.List<kd.bos.orm.query.QFilter> p0) {
        this.customQFilters = p0;
    }
    private kd.bos.form.FormShowParameter formShowParameter = new kd.bos.list.ListShowParameter();
    private kd.bos.dataentity.metadata.IDataEntityProperty property;
    private boolean cancel;
    /** The field whose F7 is about to open (set by the host). */
    public void setProperty(kd.bos.dataentity.metadata.IDataEntityProperty p0) {
        this.property = p0;
    }
    public boolean isCancel() {
        return cancel;
    }
}
