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
    default <R>R close() {
        return null;
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default void filterContainerSearchClick(kd.bos.form.events.FilterContainerSearchClickArgs args) {
        
    }
    default <R>R get(String p0) {
        return null;
    }
    default <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default String getLocaleValue() {
        return null;
    }
    default <R>R getService(Class<kd.bos.form.plugin.FormViewPluginProxy> p0) {
        return null;
    }
    default kd.bos.entity.datamodel.ITreeModel getTreeModel() {
        return null;
    }
    default String getUserId() {
        return null;
    }
    default void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent arg0) {
        
    }
    default void initialize() {
        
    }
    default void initialize(kd.bos.list.IListView view, kd.bos.form.control.TreeView tv) {
        
    }
    default void initializeTree(java.util.EventObject e) {
        
    }
    default <R>R intValue() {
        return null;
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
    default <R>R put(String p0, Object p1) {
        return null;
    }
    default <R>R put(java.util.Map<String,String> p0) {
        return null;
    }
    default void queryTreeNodeChildren(kd.bos.form.control.events.TreeNodeEvent treeNodeEvent) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R remove(String p0) {
        return null;
    }
    default <R>R returnDataToParent(String p0) {
        return null;
    }
    default void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    default <R>R setValue(String p0, String p1) {
        return null;
    }
    default <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    default <R>R showConfirm(String p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showErrorNotification(Object p0) {
        return null;
    }
    default <R>R showForm(kd.bos.base.BaseShowParameter p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default int size() {
        return 0;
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
