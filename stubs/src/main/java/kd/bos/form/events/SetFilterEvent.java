// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class SetFilterEvent {
    public <R>R addCustomQFilter(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    private final java.util.List<kd.bos.orm.query.QFilter> customQFilters = new java.util.ArrayList<>();
    public java.util.List<kd.bos.orm.query.QFilter> getCustomQFilters() {
        return customQFilters;
    }
    public java.util.List<kd.bos.orm.query.QFilter> getQFilters() {
        return null;
    }
    public Object getSource() {
        return null;
    }
    public <R>R setCustomQFilters(java.util.List<kd.bos.orm.query.QFilter> p0) {
        return null;
    }
    public <R>R setDataPermQFilters(java.util.List<Object> p0) {
        return null;
    }
    public <R>R setOrderBy(String p0) {
        return null;
    }
    public <R>R setSpecialDataPermQFilter(Object p0) {
        return null;
    }
}
