// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

/** The filters a list opens with; values set are stored and given back. */
public class ListFilterParameter {
    public ListFilterParameter() {
    }
    public ListFilterParameter(java.util.List<kd.bos.orm.query.QFilter> p0, Object p1) {
        qFilters = p0 == null ? new java.util.ArrayList<>() : p0;
    }
    private java.util.List<kd.bos.orm.query.QFilter> qFilters = new java.util.ArrayList<>();
    public java.util.List<kd.bos.orm.query.QFilter> getQFilters() {
        return qFilters;
    }
    public <R>R setFilter(kd.bos.orm.query.QFilter p0) {
        this.filter = p0;
        qFilters.add(p0);
        return null;
    }
    @SuppressWarnings("unchecked")
    public <R>R setQFilters(java.util.List p0) {
        this.qFilters = p0;
        return null;
    }
    public <R>R setSelectFields(java.util.List<String> p0) {
        this.selectFields = p0;
        return null;
    }
    private kd.bos.orm.query.QFilter filter;
    private java.util.List<String> selectFields;
    public kd.bos.orm.query.QFilter getFilter() {
        return filter;
    }
    public java.util.List<String> getSelectFields() {
        return selectFields;
    }
}
