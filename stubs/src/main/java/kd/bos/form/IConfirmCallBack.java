// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public interface IConfirmCallBack {
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void afterCreateNewData(java.util.EventObject evt) {
        
    }
    default void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs afterDoOperationEventArgs) {
        
    }
    default <R>R batchCreateNewEntryRow(String p0, int p1) {
        return null;
    }
    default void beforeBindData(java.util.EventObject e) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void beforeCreateListColumns(kd.bos.form.events.BeforeCreateListColumnsArgs args) {
        
    }
    default void beforeCreateListDataProvider(kd.bos.form.events.BeforeCreateListDataProviderArgs args) {
        
    }
    default void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    default void beforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent evt) {
        
    }
    default void beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent evt) {
        
    }
    default void beforePackageData(kd.bos.entity.datamodel.events.BeforePackageDataEvent e) {
        
    }
    default void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
    }
    default void bindData(kd.bos.form.BindingContext object) {
        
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
    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    default void filterContainerBeforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent args) {
        
    }
    default void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs args) {
        
    }
    default <R>R forEach(java.util.function.Consumer<Object> p0) {
        return null;
    }
    default <R>R get(String p0) {
        return null;
    }
    default long getCurrUserId() {
        return 0;
    }
    default kd.bos.dataentity.entity.DynamicObjectCollection getEntryEntity(String p0) {
        return null;
    }
    default int getEntryRowCount(String p0) {
        return 0;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default kd.bos.lang.Lang getLang() {
        return null;
    }
    default <R>R getPrimaryKeyValue() {
        return null;
    }
    default kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return null;
    }
    default <R>R getTime() {
        return null;
    }
    default kd.bos.entity.datamodel.ITreeModel getTreeModel() {
        return null;
    }
    default <R>R getValue(String p0, int p1) {
        return null;
    }
    default kd.bos.form.IFormView getView() {
        return null;
    }
    default kd.bos.form.IFormView getView(String p0) {
        return null;
    }
    default void initialize() {
        
    }
    default void initialize(kd.bos.list.IListView view, kd.bos.form.control.TreeView tv) {
        
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default <R>R map(java.util.function.Consumer<Object> p0) {
        return null;
    }
    default void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
        
    }
    default void pageRelease(java.util.EventObject e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default <R>R put(String p0, String p1) {
        return null;
    }
    default void queryTreeNodeChildren(kd.bos.form.control.events.TreeNodeEvent treeNodeEvent) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R remove(String p0) {
        return null;
    }
    default void remove(kd.bos.form.control.events.UploadEvent evt) {
        
    }
    default <R>R sendFormAction(kd.bos.list.IListView p0) {
        return null;
    }
    default <R>R setEnable(boolean p0, String[] p1) {
        return null;
    }
    default void setEnableCustomSum(kd.bos.list.events.EnableCustomSumEvent args) {
        
    }
    default void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    default <R>R setValue(String p0, Object p1, int p2) {
        return null;
    }
    default <R>R setVisible(Boolean p0, Object p1) {
        return null;
    }
    default <R>R showConfirm(Object p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showForm(kd.bos.list.ListShowParameter p0) {
        return null;
    }
    default <R>R showSuccessNotification(Object p0) {
        return null;
    }
    default <R>R showSuccessNotification(String p0, Integer p1) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default void tabClose(kd.bos.form.control.events.TabCloseEvent evt) {
        
    }
    default void tabReOpen(kd.bos.form.control.events.TabOperationEvent tabOperationEvent) {
        
    }
    default void tabSelected(kd.bos.form.control.events.TabSelectEvent arg0) {
        
    }
    default void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent nodeEvent) {
        
    }
    default void treeNodeDoubleClick(kd.bos.form.control.events.TreeNodeEvent e) {
        
    }
    default void upload(kd.bos.form.control.events.UploadEvent evt) {
        
    }
}
