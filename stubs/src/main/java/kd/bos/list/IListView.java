// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class IListView extends kd.bos.mvc.form.FormView {
    public void clearSelection() {
       
    }
    public String getBillFormId() {
        return null;
    }
    public kd.bos.entity.filter.ControlFilters getControlFilters() {
        return new kd.bos.entity.filter.ControlFilters();
    }
    public <R>R getCurrentListAllRowCollection() {
        return null;
    }
    public Object getFocusRowPkId() {
        return null;
    }
    public kd.bos.entity.datamodel.IListModel getListModel() {
        return null;
    }
    /**
     * Always null in this stub; the platform's list view gives its ticked rows.
     */
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return null;
    }
    public kd.bos.list.AbstractTreeListView getTreeListView() {
        return null;
    }
    public void refresh() {
       
    }
    private final kd.bos.entity.filter.ControlFilters controlFilters = new kd.bos.entity.filter.ControlFilters();
}
