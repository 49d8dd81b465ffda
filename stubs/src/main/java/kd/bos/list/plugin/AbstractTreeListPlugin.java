// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.plugin;

public class AbstractTreeListPlugin extends kd.bos.list.plugin.AbstractListPlugin {
    public Object treeListView;
    public void afterBindData(java.util.EventObject e) {
        
    }
    public void afterCreateNewData(java.util.EventObject evt) {
        
    }
    public void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    public void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    public void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
    }
    public void buildTreeListFilter(kd.bos.list.events.BuildTreeListFilterEvent treeListFilterEvent) {
        
    }
    public void click(java.util.EventObject evt) {
        
    }
    public <R>R close() {
        return null;
    }
    public void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    public void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    public <R>R filter(java.util.function.Consumer<Object> p0) {
        return null;
    }
    public void filterContainerSearchClick(kd.bos.form.events.FilterContainerSearchClickArgs args) {
        
    }
    public <R>R get(String p0) {
        return null;
    }
    public <R>R getChildren() {
        return null;
    }
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    public long getCurrUserId() {
        return 0;
    }
    public <R>R getFilterObject() {
        return null;
    }
    public <R>R getFocusNodeId() {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public String getLocaleValue() {
        return null;
    }
    public long getLong(String p0) {
        return 0;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    public kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    public String getPageId() {
        return null;
    }
    public <R>R getPrimaryKeyValue() {
        return null;
    }
    public kd.bos.workflow.engine.RepositoryService getRepositoryService() {
        return null;
    }
    public kd.bos.workflow.engine.RuntimeService getRuntimeService() {
        return null;
    }
    public String getString(String p0) {
        return null;
    }
    public kd.bos.entity.datamodel.ITreeModel getTreeModel() {
        return null;
    }
    public kd.bos.form.control.TreeView getTreeView() {
        return null;
    }
    public <R>R getValue(String p0) {
        return null;
    }
    public kd.bos.form.IFormView getView() {
        return null;
    }
    public <R>R getViewNoPlugin(String p0) {
        return null;
    }
    public void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent arg0) {
        
    }
    public void initialize() {
        
    }
    public void initializeTree(java.util.EventObject e) {
        
    }
    public boolean isSkipNodeWithoutPart() {
        return false;
    }
    public void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    public void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    public void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    public void listboxClick(kd.bos.form.control.events.ListboxEvent event) {
        
    }
    public <R>R map(java.util.function.Consumer<Object> p0) {
        return null;
    }
    public <R>R notSelectRow() {
        return null;
    }
    public void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    public <R>R put(String p0, Object p1) {
        return null;
    }
    public <R>R refreshTreeView() {
        return null;
    }
    public void registerListener(java.util.EventObject e) {
        
    }
    public <R>R remove(String p0) {
        return null;
    }
    public <R>R removeWfAdminCache(Object p0) {
        return null;
    }
    public <R>R removeWfAdminCache(String p0) {
        return null;
    }
    public <R>R returnDataToParent(Object p0) {
        return null;
    }
    public <R>R setEnable(Boolean p0, String p1) {
        return null;
    }
    public <R>R setEnable(Boolean p0, String p1, String p2) {
        return null;
    }
    public void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    public <R>R setValue(String p0, Boolean p1) {
        return null;
    }
    public <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    public <R>R showConfirm(String p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    public <R>R showErrorNotification(Object p0) {
        return null;
    }
    public <R>R showForm(Object p0) {
        return null;
    }
    public <R>R showMessage(Object p0) {
        return null;
    }
    public <R>R showSuccessNotification(Object p0) {
        return null;
    }
    public <R>R showTipNotification(Object p0) {
        return null;
    }
    public int size() {
        return 0;
    }
    public <R>R toArray(kd.bos.dataentity.entity.DynamicObject[] p0) {
        return null;
    }
    public void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }
    public <R>R updateControlMetadata(String p0, java.util.Map<String,Object> p1) {
        return null;
    }
}
