// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.entity.list;

public class IListDataProvider {
    public <R>R getListFields() {
        return null;
    }
    /**
     * Always null, unlike the platform's list filters.
     */
    public java.util.List<kd.bos.orm.query.QFilter> getQFilters() {
        return null;
    }
}
