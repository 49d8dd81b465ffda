// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public interface BeforeFilterF7SelectListener {
    default <R>R add(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    default <R>R addAll(java.util.List<kd.bos.orm.query.QFilter> p0) {
        return null;
    }
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs evt) {
        
    }
    default <R>R batchOptionMsg(String p0, java.util.List<String> p1, java.util.List<String> p2) {
        return null;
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
    default void billClosedCallBack(kd.bos.list.events.BillClosedCallBackEvent e) {
        
    }
    default void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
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
    default void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs args) {
        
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
    default kd.bos.lang.Lang getLang() {
        return null;
    }
    default kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    default kd.bos.form.IFormView getParentView() {
        return null;
    }
    default <R>R getPrimaryKeyValue() {
        return null;
    }
    default kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return null;
    }
    default String getUserId() {
        return null;
    }
    default void initialize() {
        
    }
    default <R>R injectArchiveRouteInfo(Object p0) {
        return null;
    }
    default <R>R injectArchiveRouteInfo(kd.bos.form.IFormView p0) {
        return null;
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
    default <R>R name() {
        return null;
    }
    default <R>R notSelectRow() {
        return null;
    }
    default void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
        
    }
    default <R>R put(String p0, Object p1) {
        return null;
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R remove(String p0) {
        return null;
    }
    default <R>R removeIf(java.util.function.Consumer<Object> p0) {
        return null;
    }
    default <R>R selectMultiRow(Integer p0) {
        return null;
    }
    default <R>R selectMultiRow(Object p0) {
        return null;
    }
    default <R>R selectMultiRow(int p0) {
        return null;
    }
    default <R>R setEnable(Object p0, String[] p1) {
        return null;
    }
    default void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    default <R>R setVisible(Boolean p0, Object p1) {
        return null;
    }
    default <R>R showConfirm(String p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showErrorNotification(String p0) {
        return null;
    }
    default <R>R showForm(Object p0) {
        return null;
    }
    default <R>R showMessage(String p0) {
        return null;
    }
    default <R>R showMessage(String p0, String p1, Object p2) {
        return null;
    }
    default <R>R showSuccessNotification(Object p0) {
        return null;
    }
    default <R>R showSuccessNotification(Object p0, int p1) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default <R>R stream() {
        return null;
    }
}
