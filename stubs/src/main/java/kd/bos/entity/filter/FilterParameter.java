// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

public class FilterParameter {
    private final java.util.List<kd.bos.orm.query.QFilter> qFilters = new java.util.ArrayList<>();
    private Object qFilter;
    public java.util.List<kd.bos.orm.query.QFilter> getQFilters() {
        return qFilters;
    }
    public <R>R setFilter(kd.bos.orm.query.QFilter p0) {
        qFilters.add(p0);
        return null;
    }
    /** The filter in its serialized form. */
    public Object getQFilter() {
        return qFilter;
    }
    public <R>R setQFilter(Object p0) {
        this.qFilter = p0;
        return null;
    }
}
