// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.plugin;

public class AbstractTreeListPlugin extends kd.bos.list.plugin.AbstractListPlugin {
    public kd.bos.list.ITreeListView treeListView;
    public void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
    }
    public void buildTreeListFilter(kd.bos.list.events.BuildTreeListFilterEvent treeListFilterEvent) {
        
    }
    public void filterContainerSearchClick(kd.bos.form.events.FilterContainerSearchClickArgs args) {
        
    }
    /** The model of the list's tree (the tree list view the host set up). */
    public kd.bos.entity.datamodel.ITreeModel getTreeModel() {
        return treeListView == null ? null : treeListView.getTreeModel();
    }
    public void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent evt) {
        
    }
    public void initializeTree(java.util.EventObject e) {
        
    }
    public void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    public void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    public void listboxClick(kd.bos.form.control.events.ListboxEvent event) {
        
    }
    public void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
}
