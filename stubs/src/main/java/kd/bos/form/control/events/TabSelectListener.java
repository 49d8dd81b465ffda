// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TabSelectListener {
    default <R>R add(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    default <R>R addClickListeners(String p0, String p1, String p2, String p3, String p4, String p5) {
        return null;
    }
    default <R>R addClickListeners(String[] p0) {
        return null;
    }
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default void afterMobilePageClose(java.util.EventObject e) {
        
    }
    default void afterShowTips(kd.bos.form.control.events.AfterShowTipsEvent arg0) {
        
    }
    default <R>R batchAllSuccess(String p0) {
        return null;
    }
    default <R>R batchCreateNewEntryRow(String p0, int p1) {
        return null;
    }
    default <R>R batchOptionMsg(String p0, String p1) {
        return null;
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void beforeF7Select(kd.bos.form.field.events.BeforeF7SelectEvent evt) {
        
    }
    default void beforeShowTips(kd.bos.form.control.events.BeforeShowTipsEvent evt) {
        
    }
    default <R>R beginInit() {
        return null;
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void clientCallBack(kd.bos.form.events.ClientCallBackEvent e) {
        
    }
    default <R>R close() {
        return null;
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent evt) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default <R>R endInit() {
        return null;
    }
    default void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    default <R>R get(String p0) {
        return null;
    }
    default <R>R getAll() {
        return null;
    }
    default <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    default long getCurrUserId() {
        return 0;
    }
    default <R>R getEntryentity() {
        return null;
    }
    default <R>R getFocusRow() {
        return null;
    }
    default String getFormId() {
        return null;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default <R>R getJurisdictionalOrgByEntity(String p0, Object p1) {
        return null;
    }
    default kd.bos.lang.Lang getLang() {
        return null;
    }
    default String getLocaleValue() {
        return null;
    }
    default kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    default <R>R getOperationNameByOperationKey(String p0) {
        return null;
    }
    default kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    default String getPageId() {
        return null;
    }
    default kd.bos.form.IFormView getParentView() {
        return null;
    }
    default java.util.List<java.util.Map<String, Object>> getReturnDataFromBosUser(Object returnData, String showPageType) {
        return null;
    }
    default String getUserId() {
        return null;
    }
    default <R>R getValue(String p0) {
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
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void locate(kd.bos.bill.events.LocateEvent arg0) {
        
    }
    default <R>R name() {
        return null;
    }
    default <R>R notSelectRow() {
        return null;
    }
    default void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
        
    }
    default void onProgress(kd.bos.form.control.events.ProgressEvent arg0) {
        
    }
    default void pageRelease(java.util.EventObject e) {
        
    }
    default void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs pca) {
        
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
    default <R>R sendFormAction(kd.bos.form.IFormView p0) {
        return null;
    }
    default <R>R setEnable(Boolean p0, String[] p1) {
        return null;
    }
    default <R>R setEnable(Boolean p0, int p1, String[] p2) {
        return null;
    }
    default <R>R setValue(String p0, Object p1) {
        return null;
    }
    default <R>R setValue(String p0, String p1, int p2) {
        return null;
    }
    default <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    default <R>R setVisible(boolean p0, String p1, String p2) {
        return null;
    }
    default <R>R showConfirm(String p0, Object p1, Object p2, kd.bos.form.ConfirmCallBackListener p3) {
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
    default void showFeedbackInfo() {
        
    }
    default void showFeedbackRecallFunc() {
        
    }
    default <R>R showForm(Object p0) {
        return null;
    }
    default <R>R showMessage(Object p0) {
        return null;
    }
    default <R>R showMessage(String p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default void showSubmitFeedbackFunc() {
        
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
    default <R>R showTipNotification(Object p0, Object p1) {
        return null;
    }
    default void tabClose(kd.bos.form.control.events.TabCloseEvent evt) {
        
    }
    default void tabReOpen(kd.bos.form.control.events.TabOperationEvent tabOperationEvent) {
        
    }
    default void tabSelected(kd.bos.form.control.events.TabSelectEvent evt) {
        
    }
    default <R>R taskCoordinateWithdraw(Long p0) {
        return null;
    }
    default <R>R toLowerCase(java.util.Locale p0) {
        return null;
    }
    default <R>R updateControlMetadata(String p0, java.util.Map<String,Object> p1) {
        return null;
    }
    default <R>R updateView() {
        return null;
    }
    default void uploadFile(java.util.EventObject arg0) {
        
    }
}
