// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface ClickListener {
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void afterCreateNewData(java.util.EventObject evt) {
        
    }
    default void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs evtArgs) {
        
    }
    default void backPressed(kd.bos.list.events.BackPressedEvent evt) {
        
    }
    default void beforeBindData(java.util.EventObject e) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void beforeCreateListDataProvider(kd.bos.form.events.BeforeCreateListDataProviderArgs args) {
        
    }
    default void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    default void beforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent evt) {
        
    }
    default void beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent evt) {
        
    }
    default void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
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
    default <R>R createNewEntryRow(String p0) {
        return null;
    }
    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    default <R>R deleteEntryData(String p0) {
        return null;
    }
    default void endSelect(kd.bos.list.events.EndSelectEvent arg0) {
        
    }
    default void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    default void entryRowDoubleClick(kd.bos.form.control.events.RowClickEvent arg0) {
        
    }
    default void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs args) {
        
    }
    default <R>R get(Long p0) {
        return null;
    }
    default <R>R get(Object p0) {
        return null;
    }
    default <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    default kd.bos.dataentity.entity.DynamicObject getDataEntity(boolean p0) {
        return null;
    }
    default <R>R getFlowElement(Object p0) {
        return null;
    }
    default <R>R getFlowElementList() {
        return null;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default kd.bos.lang.Lang getLang() {
        return null;
    }
    default long getLong(String p0) {
        return 0;
    }
    default kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    default kd.bos.form.IFormView getParentView() {
        return null;
    }
    default <R>R getParentViewNoPlugin() {
        return null;
    }
    default <R>R getService(Class<kd.bos.form.plugin.FormViewPluginProxy> p0) {
        return null;
    }
    default String getUserId() {
        return null;
    }
    default <R>R getValue(String p0) {
        return null;
    }
    default void initialize() {
        
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default <R>R name() {
        return null;
    }
    default void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default <R>R put(String p0, Object p1) {
        return null;
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R remove(String p0) {
        return null;
    }
    default <R>R returnDataToParent(java.util.Map<String,Object> p0) {
        return null;
    }
    default void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    default <R>R setValue(String p0, Object p1) {
        return null;
    }
    default <R>R setValue(String p0, Object p1, int p2) {
        return null;
    }
    default <R>R setVisible(Boolean p0, String p1, String p2) {
        return null;
    }
    default <R>R setVisible(Object p0, String p1) {
        return null;
    }
    default <R>R showConfirm(Object p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showErrorNotification(Object p0) {
        return null;
    }
    default <R>R showMessage(Object p0) {
        return null;
    }
    default <R>R showSuccessNotification(Object p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default int size() {
        return 0;
    }
}
