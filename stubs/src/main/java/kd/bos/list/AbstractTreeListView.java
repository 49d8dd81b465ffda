// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class AbstractTreeListView implements kd.bos.list.ITreeListView {
    protected kd.bos.entity.datamodel.ITreeModel treeModel;
    protected kd.bos.form.control.TreeView treeview;
    protected kd.bos.list.IListView view;
    public <R>R addNodes(java.util.List<kd.bos.entity.tree.TreeNode> p0) {
        return null;
    }
    public <R>R clearSelection() {
        return null;
    }
    public <R>R deleteAllNodes() {
        return null;
    }
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    public long getCurrUserId() {
        return 0;
    }
    public <R>R getListFilter() {
        return null;
    }
    public kd.bos.entity.datamodel.IListModel getListModel() {
        return null;
    }
    public kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    public String getPageId() {
        return null;
    }
    public java.util.List<kd.bos.orm.query.QFilter> getQFilters() {
        return null;
    }
    public <R>R getService(Class<kd.bos.form.IPageCache> p0) {
        return null;
    }
    public kd.bos.entity.datamodel.ITreeModel getTreeModel() {
        return treeModel;
    }
    public kd.bos.form.IFormView getView() {
        return null;
    }
    public void initialize(kd.bos.list.IListView view, kd.bos.form.control.TreeView tv) {
        this.view = view;
        this.treeview = tv;
    }
    public <R>R queryTreeNodeChildren(String p0, String p1) {
        return null;
    }
    public void queryTreeNodeChildren(kd.bos.form.control.events.TreeNodeEvent treeNodeEvent) {
        
    }
    public <R>R showMessage(Object p0) {
        return null;
    }
    public <R>R showMessage(String p0) {
        return null;
    }
    public <R>R stream() {
        return null;
    }
    public void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent nodeEvent) {
        
    }
    public void treeNodeDoubleClick(kd.bos.form.control.events.TreeNodeEvent e) {
        
    }
    public void treeNodeDragged(kd.bos.form.control.events.TreeNodeDragEvent treeNodeDragEvent) {
        
    }
    public void refreshTreeView() {
    }
    private kd.bos.form.control.TreeView treeView;
    public kd.bos.form.control.TreeView getTreeView() {
        return treeView;
    }
}
