// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public interface ListColumnCompareTypesSetListener {
    default void afterBindData(java.util.EventObject e) {
        
    }
    default <R>R analyzeHandlestateFilter(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    default void beforeCreateListColumns(kd.bos.form.events.BeforeCreateListColumnsArgs args) {
        
    }
    default void beforeCreateListDataProvider(kd.bos.form.events.BeforeCreateListDataProviderArgs args) {
        
    }
    default void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    default void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
    }
    default <R>R buildOrderByToSql(String p0, String p1) {
        return null;
    }
    default <R>R buildToHandleFilter(String p0, Object p1, java.util.List<kd.bos.orm.query.QFilter> p2, boolean p3, boolean p4) {
        return null;
    }
    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    default <R>R get(String p0) {
        return null;
    }
    default <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    default long getCurrUserId() {
        return 0;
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
    default <R>R getPrimaryKeyValue() {
        return null;
    }
    default <R>R getRowKey() {
        return null;
    }
    default <R>R getToHandleTaskListFislds(String p0) {
        return null;
    }
    default String getUserId() {
        return null;
    }
    default kd.bos.form.IFormView getView() {
        return null;
    }
    default <R>R hideTaskCmd(java.util.List<Long> p0) {
        return null;
    }
    default <R>R injectSeparateStorageKey(Object p0, String p1) {
        return null;
    }
    default <R>R injectSeparateStorageKey(kd.bos.form.IFormView p0, String p1) {
        return null;
    }
    default boolean isExistOuterTaskModelDefinition() {
        return false;
    }
    default void listColumnCompareTypesSet(kd.bos.form.events.ListColumnCompareTypesSetEvent args) {
        
    }
    default void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default <R>R map(java.util.function.Consumer<Object> p0) {
        return null;
    }
    default <R>R name() {
        return null;
    }
    default void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
        
    }
    default <R>R put(String p0, String p1) {
        return null;
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R removeIf(java.util.function.Consumer<Object> p0) {
        return null;
    }
    default <R>R setEnable(Boolean p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13) {
        return null;
    }
    default <R>R setEnable(Boolean p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14, String p15, String p16) {
        return null;
    }
    default <R>R setEnable(Boolean p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14, String p15, String p16, String p17) {
        return null;
    }
    default <R>R setEnable(Object p0, String[] p1) {
        return null;
    }
    default void setEnableCustomSum(kd.bos.list.events.EnableCustomSumEvent args) {
        
    }
    default void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    default <R>R setLoadMultiLang(boolean p0) {
        return null;
    }
    default <R>R setVisible(Object p0, String[] p1) {
        return null;
    }
    default <R>R showConfirm(String p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showErrorNotification(Object p0) {
        return null;
    }
    default <R>R showForm(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    default <R>R showMessage(String p0, String p1, Object p2) {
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
    default <R>R stream() {
        return null;
    }
}
