// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list;

public interface ITreeListView {
    kd.bos.form.control.TreeView getTreeView();
    void refreshTreeView();
    kd.bos.entity.datamodel.ITreeModel getTreeModel();
}
