// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TipsListener {
    default <R>R add(kd.bos.metadata.form.control.FieldAp p0) {
        return null;
    }
    default void afterCreatNewDataForApprovalCustomEvent(Object e) {
        
    }
    default void afterCreatNewDataForCoordinateCustomEvent(Object e) {
        
    }
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default void afterShowTips(kd.bos.form.control.events.AfterShowTipsEvent evt) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void beforeShowTips(kd.bos.form.control.events.BeforeShowTipsEvent evt) {
        
    }
    default void beforeSubmitCustomEvent(Object e) {
        
    }
    default boolean canDoOperationNew(Long p0, String p1, String p2, Object p3) {
        return false;
    }
    default void click(java.util.EventObject evt) {
        
    }
    default <R>R close() {
        return null;
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent evt) {
        
    }
    default <R>R collect(Object p0) {
        return null;
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default boolean contains(String p0) {
        return false;
    }
    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    default <R>R get(String p0) {
        return null;
    }
    default kd.bos.form.control.Control getControl(String p0) {
        return null;
    }
    default long getCurrUserId() {
        return 0;
    }
    default kd.bos.dataentity.entity.DynamicObjectCollection getEntryEntity(String p0) {
        return null;
    }
    default <R>R getFocusRow() {
        return null;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default kd.bos.dataentity.entity.LocaleString getLocaleString(String p0) {
        return null;
    }
    default String getLocaleValue() {
        return null;
    }
    default long getLong(String p0) {
        return 0;
    }
    default kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    default <R>R getOrgId() {
        return null;
    }
    default String getPageId() {
        return null;
    }
    default <R>R getService(Class<kd.bos.form.plugin.FormViewPluginProxy> p0) {
        return null;
    }
    default String getString(String p0) {
        return null;
    }
    default String getUserId() {
        return null;
    }
    default <R>R getValue(String p0) {
        return null;
    }
    default <R>R getViewNoPlugin(String p0) {
        return null;
    }
    default void initialize() {
        
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void onProgress(kd.bos.form.control.events.ProgressEvent event) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default <R>R put(String p0, Object p1) {
        return null;
    }
    default <R>R put(java.util.Map<String,String> p0) {
        return null;
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R remove(String p0) {
        return null;
    }
    default <R>R returnDataToParent(Object p0) {
        return null;
    }
    default <R>R setDataChanged(boolean p0) {
        return null;
    }
    default <R>R setEnable(Object p0, int p1, Object p2) {
        return null;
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
    default <R>R setVisible(Boolean p0, String p1, String p2, String p3, String p4, String p5) {
        return null;
    }
    default <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    default <R>R setVisible(boolean p0, String p1, String p2, String p3) {
        return null;
    }
    default <R>R showConfirm(String p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showConfirm(String p0, String p1) {
        return null;
    }
    default <R>R showErrorNotification(Object p0) {
        return null;
    }
    default <R>R showForm(Object p0) {
        return null;
    }
    default <R>R showSuccessNotification(Object p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0, int p1) {
        return null;
    }
    default void signCallback(kd.bos.form.SignCallbackEvent evt) {
        
    }
    default int size() {
        return 0;
    }
    default void tabSelected(kd.bos.form.control.events.TabSelectEvent tabSelectEvent) {
        
    }
    default <R>R updateControlMetadata(String p0, kd.bos.form.control.Control p1) {
        return null;
    }
}
