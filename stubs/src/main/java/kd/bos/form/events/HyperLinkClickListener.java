// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public interface HyperLinkClickListener {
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
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent closedCallBackEvent) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    default void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    default void filterContainerSearchClick(kd.bos.form.events.FilterContainerSearchClickArgs args) {
        
    }
    default void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent hyperLinkClickEvent) {
        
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
    default void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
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
