// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class ListFilterParameter {
    public ListFilterParameter() {
    }
    public ListFilterParameter(java.util.List<kd.bos.orm.query.QFilter> p0, Object p1) {
    }
    public java.util.List<kd.bos.orm.query.QFilter> getQFilters() {
        return null;
    }
    public <R>R setFilter(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    public <R>R setQFilters(java.util.List p0) {
        return null;
    }
    public <R>R setSelectFields(java.util.List<String> p0) {
        return null;
    }
}
