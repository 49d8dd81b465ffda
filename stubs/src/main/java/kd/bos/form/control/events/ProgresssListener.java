// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface ProgresssListener {
    default <R>R add(kd.bos.metadata.entity.commonfield.DropdownItem p0) {
        return null;
    }
    default void afterCreatNewDataForApprovalCustomEvent(Object afterCreatNewDataCustomEvent) {
        
    }
    default void afterCreatNewDataForCoordinateCustomEvent(Object afterCreatNewDataCustomEvent) {
        
    }
    default void afterCreatNewDataForHandledApprovalCustomEvent(Object e) {
        
    }
    default void afterCreateNewData(java.util.EventObject evt) {
        
    }
    default void afterShowTips(kd.bos.form.control.events.AfterShowTipsEvent event) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void beforeShowTips(kd.bos.form.control.events.BeforeShowTipsEvent evt) {
        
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
    default <R>R createNewData() {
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
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default String getLocaleValue() {
        return null;
    }
    default String getPageId() {
        return null;
    }
    default java.util.List<java.util.Map<String, Object>> getReturnDataFromBosUser(Object returnData, String showPageType) {
        return null;
    }
    default <R>R getService(Class<kd.bos.form.plugin.FormViewPluginProxy> p0) {
        return null;
    }
    default String getUserId() {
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
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
        
    }
    default void onProgress(kd.bos.form.control.events.ProgressEvent evt) {
        
    }
    default void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default void registerListener(java.util.EventObject evt) {
        
    }
    default <R>R remove(String p0) {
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
    default <R>R setDataChanged(Boolean p0) {
        return null;
    }
    default <R>R setEnable(boolean p0, String p1) {
        return null;
    }
    default <R>R setValue(String p0, String p1) {
        return null;
    }
    default <R>R setVisible(Boolean p0, String p1, String p2, String p3, String p4) {
        return null;
    }
    default <R>R setVisible(Boolean p0, String p1, String p2, String p3, String p4, String p5) {
        return null;
    }
    default <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    default <R>R setVisible(boolean p0, String p1, String p2) {
        return null;
    }
    default <R>R showErrorNotification(Object p0) {
        return null;
    }
    default void showFeedbackInfo() {
        
    }
    default void showFeedbackRecallFunc() {
        
    }
    default <R>R showForm(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    default void showSubmitFeedbackFunc() {
        
    }
    default <R>R showSuccessNotification(String p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0, int p1) {
        return null;
    }
    default void tabSelected(kd.bos.form.control.events.TabSelectEvent evt) {
        
    }
    default <R>R updateView() {
        return null;
    }
}
