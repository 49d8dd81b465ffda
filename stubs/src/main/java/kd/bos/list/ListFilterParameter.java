// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

/** The filters a list opens with; values set are stored and given back. */
public class ListFilterParameter {
    private java.util.List<kd.bos.orm.query.QFilter> qFilters = new java.util.ArrayList<>();
    private kd.bos.orm.query.QFilter filter;
    private java.util.List<String> selectFields;
    public ListFilterParameter() {
    }
    public ListFilterParameter(java.util.List<kd.bos.orm.query.QFilter> p0, Object p1) {
        if (p0 != null) {
            qFilters = p0;
        }
    }
    public java.util.List<kd.bos.orm.query.QFilter> getQFilters() {
        return qFilters;
    }
    public kd.bos.orm.query.QFilter getFilter() {
        return filter;
    }
    public <R>R setFilter(kd.bos.orm.query.QFilter p0) {
        this.filter = p0;
        return null;
    }
    @SuppressWarnings("unchecked")
    public <R>R setQFilters(java.util.List p0) {
        this.qFilters = p0;
        return null;
    }
    public java.util.List<String> getSelectFields() {
        return selectFields;
    }
    public <R>R setSelectFields(java.util.List<String> p0) {
        this.selectFields = p0;
        return null;
    }
}
