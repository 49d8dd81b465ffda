// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public class SetFilterEvent {
    public <R>R addCustomQFilter(kd.bos.orm.query.QFilter p0) {
        customQFilters.add(p0);
        return null;
    }
    private final java.util.List<kd.bos.orm.query.QFilter> customQFilters = new java.util.ArrayList<>();
    public java.util.List<kd.bos.orm.query.QFilter> getCustomQFilters() {
        return customQFilters;
    }
    private final java.util.List<kd.bos.orm.query.QFilter> qFilters = new java.util.ArrayList<>();
    private String orderBy;
    public String getOrderBy() {
        return orderBy;
    }
    public java.util.List<kd.bos.orm.query.QFilter> getQFilters() {
        return qFilters;
    }
    public Object getSource() {
        return null;
    }
    public <R>R setCustomQFilters(java.util.List<kd.bos.orm.query.QFilter> p0) {
        customQFilters.clear();
        customQFilters.addAll(p0);
        return null;
    }
    /**
     * This stub ignores the data-permission filters here and in setSpecialDataPermQFilter, whereas
     * the platform keeps them for the list query.
     */
    public <R>R setDataPermQFilters(java.util.List<Object> p0) {
        return null;
    }
    public <R>R setOrderBy(String p0) {
        this.orderBy = p0;
        return null;
    }
    public <R>R setSpecialDataPermQFilter(Object p0) {
        return null;
    }
}
