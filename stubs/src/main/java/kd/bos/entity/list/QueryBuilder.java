// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.list;

public class QueryBuilder {
    private kd.bos.orm.query.QFilter[] filters = new kd.bos.orm.query.QFilter[0];
    public kd.bos.orm.query.QFilter[] getFilters() {
        return filters;
    }
    public void setFilters(kd.bos.orm.query.QFilter[] p0) {
        this.filters = p0;
    }
}
