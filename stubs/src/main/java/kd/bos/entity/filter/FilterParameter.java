// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.filter;

public class FilterParameter {
    public java.util.List<kd.bos.orm.query.QFilter> getQFilters() {
        return null;
    }
    public <R>R setFilter(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    public <R>R setQFilter(Object p0) {
        return null;
    }
}
