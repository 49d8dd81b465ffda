// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class QueryWrapper {
    private final java.util.List<kd.bos.orm.query.QFilter> filters = new java.util.ArrayList<>();
    public QueryWrapper eq(String p0, Object p1) {
        filters.add(new kd.bos.orm.query.QFilter(p0, "=", p1));
        return this;
    }
    public kd.bos.orm.query.QFilter[] getQFilters() {
        return filters.toArray(new kd.bos.orm.query.QFilter[0]);
    }
}
