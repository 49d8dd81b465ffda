// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class ListShowParameter extends kd.bos.form.FormShowParameter {
    private kd.bos.list.LinkQueryPkIdCollection linkQueryPkIdCollection;
    public <R>R addLinkQueryPkId(Object p0) {
        if (linkQueryPkIdCollection == null) {
            linkQueryPkIdCollection = new kd.bos.list.LinkQueryPkIdCollection();
        }
        return linkQueryPkIdCollection.addLinkQueryPkId(p0);
    }
    public kd.bos.list.LinkQueryPkIdCollection getLinkQueryPkIdCollection() {
        return linkQueryPkIdCollection;
    }
    private String billFormId;
    public String getBillFormId() {
        return billFormId;
    }
    private kd.bos.list.ListFilterParameter listFilterParameter = new kd.bos.list.ListFilterParameter();
    public kd.bos.list.ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
    /** The rows shown as selected when the list opens. */
    @SuppressWarnings("unchecked")
    public <R>R getListSelectedRowCollection() {
        return (R) listSelectedRowCollection;
    }
    public boolean isLookUp() {
        return lookUp;
    }
    public boolean isMultiSelect() {
        return multiSelect;
    }
    public <R>R setBillFormId(String p0) {
        this.billFormId = p0;
        return null;
    }
    /**
     * Ignored in this stub, as are the filter scheme, frequent and quick-filter settings below;
     * the platform keeps each on the show parameter.
     */
    public <R>R setF7Style(int p0) {
        return null;
    }
    public <R>R setFilterSchemeId(String p0) {
        return null;
    }
    public <R>R setLinkQueryPkIdCollection(kd.bos.list.LinkQueryPkIdCollection p0) {
        this.linkQueryPkIdCollection = p0;
        return null;
    }
    public <R>R setListFilterParameter(kd.bos.list.ListFilterParameter p0) {
        this.listFilterParameter = p0;
        return null;
    }
    public <R>R setLookUp(Object p0) {
        this.lookUp = Boolean.TRUE.equals(p0);
        return null;
    }
    public <R>R setMultiSelect(Object p0) {
        this.multiSelect = Boolean.TRUE.equals(p0);
        return null;
    }
    /** The row (its primary key) shown as selected when the list opens. */
    public <R>R setSelectedRow(Object p0) {
        listSelectedRowCollection.add(new kd.bos.entity.datamodel.ListSelectedRow(p0));
        return null;
    }
    /** The rows (an array or collection of primary keys) shown as selected when the list opens. */
    public <R>R setSelectedRows(Object p0) {
        listSelectedRowCollection.clear();
        for (Object pk : p0 instanceof Object[] ? java.util.Arrays.asList((Object[]) p0) : (java.util.Collection<?>) p0) {
            setSelectedRow(pk);
        }
        return null;
    }
    public <R>R setShowFrequent(boolean p0) {
        return null;
    }
    public <R>R setShowQuickFilter(boolean p0) {
        return null;
    }
    /** Whether the list is opened to pick rows (lookup) and whether several may be picked. */
    private boolean lookUp;
    private boolean multiSelect;
    private final kd.bos.entity.datamodel.ListSelectedRowCollection listSelectedRowCollection = new kd.bos.entity.datamodel.ListSelectedRowCollection();
}
