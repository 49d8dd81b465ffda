// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.plugin;

public class AbstractListPlugin extends kd.bos.form.plugin.AbstractFormPlugin {
    public <R>R add(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    public void afterBindData(java.util.EventObject e) {
        
    }
    public void afterCreateNewData(java.util.EventObject e) {
        
    }
    public void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs args) {
        
    }
    public <R>R anyMatch(java.util.function.Consumer<Object> p0) {
        return null;
    }
    public <R>R batchOptionMsg(String p0) {
        return null;
    }
    public <R>R batchOptionMsg(String p0, int p1, int p2, String p3) {
        return null;
    }
    public <R>R batchOptionMsg(String p0, java.util.ArrayList<Long> p1, java.util.ArrayList<String> p2) {
        return null;
    }
    public void beforeBindData(java.util.EventObject e) {
        
    }
    public void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    public void beforeCreateListColumns(kd.bos.form.events.BeforeCreateListColumnsArgs args) {
        
    }
    public void beforeCreateListDataProvider(kd.bos.form.events.BeforeCreateListDataProviderArgs args) {
        
    }
    public void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    public void beforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent evt) {
        
    }
    public void beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent evt) {
        
    }
    public void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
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
    public void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    public <R>R download(String p0) {
        return null;
    }
    public <R>R filter(java.util.function.Consumer<Object> p0) {
        return null;
    }
    public void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs args) {
        
    }
    public <R>R get(Object p0) {
        return null;
    }
    public <R>R get(String p0) {
        return null;
    }
    public <R>R get(int p0) {
        return null;
    }
    public <R>R getBillParameter() {
        return null;
    }
    public boolean getBoolean(String p0) {
        return false;
    }
    public <R>R getCode() {
        return null;
    }
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    public long getCurrUserId() {
        return 0;
    }
    public <R>R getData() {
        return null;
    }
    public <R>R getFocusField() {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public <R>R getJurisdictionalAppOfCurrentUser() {
        return null;
    }
    public <R>R getJurisdictionalOrgOfCurrentUser() {
        return null;
    }
    public kd.bos.lang.Lang getLang() {
        return null;
    }
    public String getLocaleValue() {
        return null;
    }
    public <R>R getMainView() {
        return null;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    public String getPageId() {
        return null;
    }
    public kd.bos.form.IFormView getParentView() {
        return null;
    }
    public <R>R getPrimaryKeyValue() {
        return null;
    }
    public <R>R getPrimaryKeyValues() {
        return null;
    }
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return null;
    }
    public String getString(String p0) {
        return null;
    }
    public <R>R getSuccessPkIds() {
        return null;
    }
    public <R>R getTime() {
        return null;
    }
    public String getUserId() {
        return null;
    }
    public kd.bos.form.IFormView getView() {
        return null;
    }
    public kd.bos.form.IFormView getView(String p0) {
        return null;
    }
    public <R>R getViewNoPlugin(String p0) {
        return null;
    }
    public void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent event) {
        
    }
    public void initialize() {
        
    }
    public <R>R injectArchiveRouteInfo(Object p0) {
        return null;
    }
    public <R>R injectArchiveRouteInfo(kd.bos.form.IFormView p0) {
        return null;
    }
    public <R>R injectSeparateStorageKey(Object p0, String p1, Long p2) {
        return null;
    }
    public <R>R injectSeparateStorageKey(kd.bos.form.IFormView p0, String p1, Long p2) {
        return null;
    }
    public <R>R invokeOperation(String p0) {
        return null;
    }
    public boolean isArchiveDBInView(Object p0) {
        return false;
    }
    public boolean isArchiveDBInView(kd.bos.form.IFormView p0) {
        return false;
    }
    public boolean isEmpty() {
        return false;
    }
    public boolean isSuccess() {
        return false;
    }
    public void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    public void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    public void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    public <R>R map(Object p0) {
        return null;
    }
    public <R>R map(java.util.function.Consumer<Object> p0) {
        return null;
    }
    public <R>R name() {
        return null;
    }
    public <R>R notSelectRow() {
        return null;
    }
    public void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
        
    }
    public void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs args) {
        
    }
    public <R>R put(String p0, Object p1) {
        return null;
    }
    public <R>R putSeparateStorageKeyPksMapInPageCache(kd.bos.form.IFormView p0, kd.bos.dataentity.entity.DynamicObjectCollection p1) {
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
    public <R>R selectMultiRow(Integer p0) {
        return null;
    }
    public <R>R selectMultiRow(Object p0) {
        return null;
    }
    public <R>R selectMultiRow(int p0) {
        return null;
    }
    public <R>R sendFormAction(kd.bos.form.IFormView p0) {
        return null;
    }
    public <R>R setArchiveRouteInfo(Object p0, kd.bos.form.FormShowParameter p1) {
        return null;
    }
    public <R>R setArchiveRouteInfo(kd.bos.form.IFormView p0, kd.bos.form.FormShowParameter p1) {
        return null;
    }
    public <R>R setEnable(Object p0, Object p1) {
        return null;
    }
    public <R>R setEnable(Object p0, String p1, String p2) {
        return null;
    }
    public void setEnableCustomSum(kd.bos.list.events.EnableCustomSumEvent args) {
        
    }
    public void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    public <R>R setSeparateStorageKey(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    public <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    public <R>R setVisible(boolean p0, String p1, String p2) {
        return null;
    }
    public <R>R showConfirm(Object p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    public <R>R showErrMessage(Object p0, String p1) {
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
    public <R>R showMessage(Object p0, String p1, Object p2) {
        return null;
    }
    public <R>R showSuccessNotification(Object p0) {
        return null;
    }
    public <R>R showSuccessNotification(Object p0, Object p1) {
        return null;
    }
    public <R>R showTipNotification(Object p0) {
        return null;
    }
    public <R>R showTipNotification(Object p0, Object p1) {
        return null;
    }
    public int size() {
        return 0;
    }
    public <R>R stream() {
        return null;
    }
    public <R>R toArray() {
        return null;
    }
    public <R>R updateView(String p0) {
        return null;
    }
}
