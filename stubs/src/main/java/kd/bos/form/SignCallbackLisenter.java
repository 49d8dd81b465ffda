// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public interface SignCallbackLisenter {
    default void afterBindData(java.util.EventObject evt) {
        
    }
    default void afterCreatNewDataForApprovalCustomEvent(Object e) {
        
    }
    default void afterCreatNewDataForCoordinateCustomEvent(Object e) {
        
    }
    default void afterCreatNewDataForHandledApprovalCustomEvent(Object e) {
        
    }
    default void afterCreateNewData(java.util.EventObject evt) {
        
    }
    default void beforeSubmitCustomEvent(Object e) {
        
    }
    default <R>R cacheFormShowParameter() {
        return null;
    }
    default void click(java.util.EventObject evt) {
        
    }
    default <R>R close() {
        return null;
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent evt) {
        
    }
    default <R>R createNewData() {
        return null;
    }
    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    default <R>R equalsIgnoreCase(Object p0) {
        return null;
    }
    default <R>R executeClientCommand(String p0, Object[] p1) {
        return null;
    }
    default <R>R fastMode() {
        return null;
    }
    default <R>R get(String p0) {
        return null;
    }
    default <R>R getClient() {
        return null;
    }
    default kd.bos.form.control.Control getControl(String p0) {
        return null;
    }
    default long getCurrUserId() {
        return 0;
    }
    default kd.bos.dataentity.entity.DynamicObject getDataEntity(boolean p0) {
        return null;
    }
    default <R>R getFocusRow() {
        return null;
    }
    default <R>R getForkJoinModels() {
        return null;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default String getLocaleValue() {
        return null;
    }
    default kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    default String getPageId() {
        return null;
    }
    default kd.bos.workflow.engine.RepositoryService getRepositoryService() {
        return null;
    }
    default <R>R getService(Class<kd.bos.form.plugin.FormViewPluginProxy> p0) {
        return null;
    }
    default <R>R getServiceAppId(String p0) {
        return null;
    }
    default <R>R getUserAgent() {
        return null;
    }
    default String getUserId() {
        return null;
    }
    default <R>R getUserOpenId() {
        return null;
    }
    default <R>R getValue(String p0) {
        return null;
    }
    default <R>R getValue(String p0, int p1) {
        return null;
    }
    default kd.bos.form.IFormView getView(String p0) {
        return null;
    }
    default <R>R getViewNoPlugin(String p0) {
        return null;
    }
    default void initialize() {
        
    }
    default boolean isArchiveDBInView(Object p0) {
        return false;
    }
    default boolean isArchiveDBInView(kd.bos.form.IFormView p0) {
        return false;
    }
    default boolean isAutoCoordianteFieldModify() {
        return false;
    }
    default boolean isEmpty() {
        return false;
    }
    default boolean isFieldModified() {
        return false;
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default <R>R name() {
        return null;
    }
    default void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
        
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
    default <R>R returnDataToParent(java.util.Map<String,Object> p0) {
        return null;
    }
    default <R>R sendFormAction(kd.bos.form.IFormView p0) {
        return null;
    }
    default <R>R setArchiveRouteInfo(Object p0, kd.bos.form.FormShowParameter p1) {
        return null;
    }
    default <R>R setArchiveRouteInfo(kd.bos.form.IFormView p0, kd.bos.form.FormShowParameter p1) {
        return null;
    }
    default <R>R setClient(String p0) {
        return null;
    }
    default <R>R setFeatureCode(String p0) {
        return null;
    }
    default <R>R setHideChat(Boolean p0) {
        return null;
    }
    default <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    default <R>R showConfirm(Object p0, Object p1, Object p2, Object p3, Object p4, kd.bos.form.ConfirmCallBackListener p5, Object p6, Object p7) {
        return null;
    }
    default <R>R showConfirm(String p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showErrMessage(Object p0, Object p1) {
        return null;
    }
    default <R>R showErrorNotification(Object p0) {
        return null;
    }
    default <R>R showForm(kd.bos.form.FormShowParameter p0) {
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
    default <R>R toLowerCase() {
        return null;
    }
    default <R>R updateView() {
        return null;
    }
}
