// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public class AbstractTreeListView implements kd.bos.list.ITreeListView {
    protected kd.bos.entity.datamodel.ITreeModel treeModel = new kd.bos.entity.datamodel.ITreeModel();
    protected kd.bos.form.control.TreeView treeview;
    protected kd.bos.list.IListView view;
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return view == null ? null : view.getControl(p0);
    }
    public kd.bos.entity.datamodel.ITreeModel getTreeModel() {
        return treeModel;
    }
    public kd.bos.list.IListView getView() {
        return view;
    }
    public void initialize(kd.bos.list.IListView view, kd.bos.form.control.TreeView tv) {
        this.view = view;
        this.treeview = tv;
    }
    public void queryTreeNodeChildren(kd.bos.form.control.events.TreeNodeEvent treeNodeEvent) {
    }
    public void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent nodeEvent) {
    }
    public void treeNodeDoubleClick(kd.bos.form.control.events.TreeNodeEvent e) {
    }
    public void treeNodeDragged(kd.bos.form.control.events.TreeNodeDragEvent treeNodeDragEvent) {
    }
    /**
     * Empty in this stub, whereas the platform reloads the tree control's nodes.
     */
    public void refreshTreeView() {
    }
    public kd.bos.form.control.TreeView getTreeView() {
        return treeview;
    }
}
