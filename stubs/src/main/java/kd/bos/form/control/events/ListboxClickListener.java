// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface ListboxClickListener {
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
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
    default void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void listboxClick(kd.bos.form.control.events.ListboxEvent event) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    default void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }
}
