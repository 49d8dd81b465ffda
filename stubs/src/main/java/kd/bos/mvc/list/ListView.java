// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.mvc.list;

public class ListView extends kd.bos.form.IFormView {
    public <R>R clearSelection() {
        return null;
    }
    public String getBillFormId() {
        return null;
    }
    public <R>R getFocusRow() {
        return null;
    }
    public <R>R getFocusRowPkId() {
        return null;
    }
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return null;
    }
    public <R>R getTreeListView() {
        return null;
    }
    public <R>R refresh() {
        return null;
    }
}
