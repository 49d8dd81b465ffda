// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class BillList extends kd.bos.form.control.AbstractGrid {
    public void addClearSelectionListener(java.util.function.Consumer<java.util.EventObject> p0) {
    }
    /**
     * The listener is dropped in this stub, so hyperlink clicks reach no plugin; the platform
     * registers it for clicks on hyperlink cells.
     */
    public <R>R addHyperClickListener(Object p0) {
        return null;
    }
    public <R>R addListRowSelectAllListeners(java.util.function.Consumer<kd.bos.list.events.ListRowSelectAllEvent> p0) {
        return null;
    }
    public <R>R clearData() {
        return null;
    }
    /**
     * Does nothing in this stub; the platform's BillList clears the list's ticked rows.
     */
    public <R>R clearSelection() {
        return null;
    }
    private java.util.List<kd.bos.orm.query.QFilter> dataPermQFilters = new java.util.ArrayList<>();
    @SuppressWarnings("unchecked")
    public <R>R getDataPermQFilters() {
        return (R) dataPermQFilters;
    }
    /**
     * Null in this stub; the platform gives the id of the entity the list shows.
     */
    public String getEntityId() {
        return null;
    }
    private final kd.bos.form.control.EntryState entryState = new kd.bos.form.control.EntryState();
    public kd.bos.form.control.EntryState getEntryState() {
        return entryState;
    }
    public <R>R getFocusRowPkId() {
        return null;
    }
    private final kd.bos.entity.datamodel.IListModel listModel = new kd.bos.entity.datamodel.IListModel();
    public kd.bos.entity.datamodel.IListModel getListModel() {
        return listModel;
    }
    /** The rows ticked in the list the control sits on (null when it is not on a list). */
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return view instanceof kd.bos.list.IListView ? ((kd.bos.list.IListView) view).getSelectedRows() : null;
    }
    public <R>R putSelectedRows(kd.bos.entity.datamodel.ListSelectedRowCollection p0) {
        return null;
    }
    /** Reloads the list: printed as the control's refresh. */
    public <R>R refresh() {
        record("refresh");
        return null;
    }
    /** Reloads the list rows: the client is told to refresh the list control. */
    public <R>R refreshData() {
        if (view != null) {
            kd.bos.form.IClientViewProxy proxy = view.getService(kd.bos.form.IClientViewProxy.class);
            if (proxy != null) {
                proxy.invokeControlMethod(getKey(), "refreshData");
            }
        }
        return null;
    }
    /**
     * Ignored in this stub; the platform selects the rows at those indexes and focuses the given
     * one.
     */
    public <R>R selectRows(int[] p0, int p1) {
        return null;
    }
    public <R>R setDataPermQFilters(java.util.List<kd.bos.orm.query.QFilter> p0) {
        this.dataPermQFilters = p0;
        return null;
    }
    private kd.bos.orm.query.QFilter filter;
    private String orderBy;
    public kd.bos.orm.query.QFilter getFilter() {
        return filter;
    }
    public <R>R setFilter(kd.bos.orm.query.QFilter p0) {
        this.filter = p0;
        return null;
    }
    public String getOrderBy() {
        return orderBy;
    }
    public <R>R setOrderBy(String p0) {
        this.orderBy = p0;
        return null;
    }
    private kd.bos.entity.filter.FilterParameter queryFilterParameter;
    public kd.bos.entity.filter.FilterParameter getQueryFilterParameter() {
        return queryFilterParameter;
    }
    /** The list's query filter; printed with the serialized filter it holds. */
    public <R>R setQueryFilterParameter(kd.bos.entity.filter.FilterParameter p0) {
        this.queryFilterParameter = p0;
        record("setQueryFilterParameter", p0 == null ? null : p0.getQFilter());
        return null;
    }
    /** The client clicks rows of the list (their primary keys): they become its selection and the list plugins hear of the click. */
    public void listRowClick(java.util.List<Object> p0) {
        kd.bos.entity.datamodel.ListSelectedRowCollection rows = new kd.bos.entity.datamodel.ListSelectedRowCollection();
        for (Object pk : p0) {
            rows.add(new kd.bos.entity.datamodel.ListSelectedRow(pk instanceof Integer ? Long.valueOf((Integer) pk) : pk));
        }
        record("listRowClick", p0.toArray());
        kd.bos.form.plugin.FormViewPluginProxy proxy = view == null ? null : view.getService(kd.bos.form.plugin.FormViewPluginProxy.class);
        if (proxy != null) {
            kd.bos.list.events.ListRowClickEvent event = new kd.bos.list.events.ListRowClickEvent(this, rows);
            for (kd.bos.form.plugin.IFormPlugin plugin : new java.util.ArrayList<>(proxy.getPlugIns())) {
                if (plugin instanceof kd.bos.list.plugin.AbstractListPlugin) {
                    ((kd.bos.list.plugin.AbstractListPlugin) plugin).listRowClick(event);
                }
            }
        }
    }
}
