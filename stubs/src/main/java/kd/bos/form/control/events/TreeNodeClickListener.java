// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void afterCreateNewData(java.util.EventObject evt) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    default void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
    }
    default void buildTreeListFilter(kd.bos.list.events.BuildTreeListFilterEvent treeListFilterEvent) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default void filterContainerSearchClick(kd.bos.form.events.FilterContainerSearchClickArgs args) {
        
    }
    default void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent arg0) {
        
    }
    default void initializeTree(java.util.EventObject e) {
        
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void listboxClick(kd.bos.form.control.events.ListboxEvent event) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default void queryTreeNodeChildren(kd.bos.form.control.events.TreeNodeEvent treeNodeEvent) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    default void treeNodeCheck(kd.bos.form.control.events.TreeNodeCheckEvent evt) {
        
    }
    default void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent nodeEvent) {
        
    }
    default void treeNodeDoubleClick(kd.bos.form.control.events.TreeNodeEvent e) {
        
    }
    default void treeNodeDragged(kd.bos.form.control.events.TreeNodeDragEvent treeNodeDragEvent) {
        
    }
}
