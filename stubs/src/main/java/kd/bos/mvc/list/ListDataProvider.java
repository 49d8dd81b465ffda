// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mvc.list;

public class ListDataProvider extends kd.bos.entity.list.IListDataProvider {
    private final java.util.List<kd.bos.orm.query.QFilter> qFilters = new java.util.ArrayList<>();
    private String orderByExpr;
    public void setOrderByExpr(String p0) {
        this.orderByExpr = p0;
    }
    @SuppressWarnings("unchecked")
    public <R>R addQFilters(Object p0) {
        if (p0 instanceof java.util.Collection) {
            qFilters.addAll((java.util.Collection<kd.bos.orm.query.QFilter>) p0);
        } else if (p0 instanceof kd.bos.orm.query.QFilter) {
            qFilters.add((kd.bos.orm.query.QFilter) p0);
        }
        return null;
    }
    public <R>R count(String p0, String p1, kd.bos.orm.query.QFilter[] p2) {
        return null;
    }
    private String entityId;
    /** The list's entity, set by the host when the list is created. */
    public void setEntityId(String p0) {
        this.entityId = p0;
    }
    /** The page of the list entity's rows on which the filters hold, in the order given. */
    public kd.bos.dataentity.entity.DynamicObjectCollection getData(int start, int limit) {
        if (entityId == null) {
            return null;
        }
        return kd.bos.stub.store.MemoryStore.query(entityId, null, qFilters.toArray(new kd.bos.orm.query.QFilter[0]),
            orderByExpr, start, limit);
    }
    public <R>R getFilters() {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public int getMaxCount() {
        return 0;
    }
    public String getOrderByExpr() {
        return orderByExpr;
    }
    public java.util.List<kd.bos.orm.query.QFilter> getQFilters() {
        return qFilters;
    }
    public kd.bos.entity.list.QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }
    public int getRealCount() {
        return 0;
    }
    public java.util.List<kd.bos.entity.list.SummaryResult> getSummaryResults() {
        return null;
    }
    public kd.bos.form.IFormView getView() {
        return null;
    }
    public <R>R injectArchiveRouteInfo(kd.bos.form.IFormView p0, Object p1) {
        return null;
    }
    public <R>R name() {
        return null;
    }
    public <R>R put(String p0, String p1) {
        return null;
    }
    public <R>R setBillType(String p0) {
        return null;
    }
    public <R>R setEndType(String p0) {
        return null;
    }
    public <R>R setFilters(kd.bos.orm.query.QFilter[] p0) {
        qFilters.clear();
        if (p0 != null) {
            qFilters.addAll(java.util.Arrays.asList(p0));
        }
        return null;
    }
    /**
     * In this stub the list is ignored, so getQFilters and getData never see it, whereas the
     * platform's provider takes it as its filters.
     */
    public <R>R setqFilters(java.util.List<kd.bos.orm.query.QFilter> p0) {
        return null;
    }
    public <R>R showMessage(Object p0) {
        return null;
    }
    public <R>R toPlainDynamicObjectCollection(kd.bos.algo.DataSet p0, int p1, int p2) {
        return null;
    }
    public java.util.List<kd.bos.dataentity.metadata.IDataEntityType> getDataEntityTypes() {
        return null;
    }
    private final kd.bos.entity.list.QueryBuilder queryBuilder = new kd.bos.entity.list.QueryBuilder();
}
