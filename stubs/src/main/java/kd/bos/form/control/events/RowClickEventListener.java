// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    default <R>R add(kd.bos.metadata.form.control.FieldAp p0) {
        return null;
    }
    default <R>R addClickListeners(String[] p0) {
        return null;
    }
    default <R>R addClientCallBack(String p0, int p1) {
        return null;
    }
    default <R>R addItemClickListeners(String[] p0) {
        return null;
    }
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void afterCreatNewDataForApprovalCustomEvent(Object e) {
        
    }
    default void afterCreateNewData(java.util.EventObject eo) {
        
    }
    default void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs evt) {
        
    }
    default void afterImportData(kd.bos.entity.datamodel.events.ImportDataEventArgs e) {
        
    }
    default void afterMoveEntryDown(kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs e) {
        
    }
    default void afterMoveEntryUp(kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs e) {
        
    }
    default void afterShowTips(kd.bos.form.control.events.AfterShowTipsEvent event) {
        
    }
    default <R>R batchCreateNewEntryRow(String p0, int p1) {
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
    default void beforeF7Select(kd.bos.form.field.events.BeforeF7SelectEvent beforeF7SelectEvent) {
        
    }
    default void beforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent evt) {
        
    }
    default void beforeImportEntry(kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs e) {
        
    }
    default void beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent evt) {
        
    }
    default void beforeShowTips(kd.bos.form.control.events.BeforeShowTipsEvent evt) {
        
    }
    default void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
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
    default <R>R collect(Object p0) {
        return null;
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default boolean contains(String p0) {
        return false;
    }
    default <R>R createNewData() {
        return null;
    }
    default <R>R createNewEntryRow(String p0) {
        return null;
    }
    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    default <R>R deleteEntryData(String p0) {
        return null;
    }
    default <R>R deleteEntryRows(String p0, int[] p1) {
        return null;
    }
    default void entryGridBindData(kd.bos.form.control.events.EntryGridBindDataEvent e) {
        
    }
    default void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    default void entryRowDoubleClick(kd.bos.form.control.events.RowClickEvent arg0) {
        
    }
    default <R>R executeClientCommand(String p0, Object[] p1) {
        return null;
    }
    default <R>R filter(java.util.function.Consumer<Object> p0) {
        return null;
    }
    default void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs args) {
        
    }
    default <R>R get(Object p0) {
        return null;
    }
    default <R>R get(String p0) {
        return null;
    }
    default <R>R get(int p0) {
        return null;
    }
    default kd.bos.form.control.Control getControl(String p0) {
        return null;
    }
    default long getCurrUserId() {
        return 0;
    }
    default int getEntryCurrentRowIndex(String p0) {
        return 0;
    }
    default kd.bos.dataentity.entity.DynamicObjectCollection getEntryEntity(String p0) {
        return null;
    }
    default int getEntryRowCount(String p0) {
        return 0;
    }
    default <R>R getEntryRowEntity(String p0, int p1) {
        return null;
    }
    default <R>R getFocusRow() {
        return null;
    }
    default <R>R getFormServiceLink(kd.bos.workflow.engine.task.TaskInfo p0, boolean p1) {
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
    default java.util.List<java.util.Map<String, Object>> getListPropertyValue(String nodeId, String property) {
        return null;
    }
    default String getLocaleValue() {
        return null;
    }
    default <R>R getLocaleValue_zh_CN() {
        return null;
    }
    default kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    default <R>R getName() {
        return null;
    }
    default <R>R getOperations() {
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
    default <R>R getPrimaryKeyValue() {
        return null;
    }
    default kd.bos.workflow.engine.RepositoryService getRepositoryService() {
        return null;
    }
    default java.util.List<java.util.Map<String, Object>> getReturnDataFromBosUser(Object returnData, String showPageType) {
        return null;
    }
    default kd.bos.workflow.engine.RuntimeService getRuntimeService() {
        return null;
    }
    default kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return null;
    }
    default <R>R getService(Class<kd.bos.form.plugin.FormViewPluginProxy> p0) {
        return null;
    }
    default String getString(String p0) {
        return null;
    }
    default <R>R getSuccessPkIds() {
        return null;
    }
    default String getType() {
        return null;
    }
    default <R>R getUserAgent() {
        return null;
    }
    default String getUserId() {
        return null;
    }
    default <R>R getValue(String p0) {
        return null;
    }
    default <R>R getValue(String p0, Object p1) {
        return null;
    }
    default kd.bos.form.IFormView getView() {
        return null;
    }
    default <R>R getViewNoPlugin(String p0) {
        return null;
    }
    default void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent evt) {
        
    }
    default void initImportData(kd.bos.entity.datamodel.events.InitImportDataEventArgs e) {
        
    }
    default void initialize() {
        
    }
    default <R>R injectArchiveRouteInfo(Object p0) {
        return null;
    }
    default <R>R injectArchiveRouteInfo(kd.bos.form.IFormView p0) {
        return null;
    }
    default <R>R insertEntryRow(String p0, int p1) {
        return null;
    }
    default <R>R intValue() {
        return null;
    }
    default <R>R invokeOperation(String p0) {
        return null;
    }
    default boolean isArchiveDBInView(Object p0) {
        return false;
    }
    default boolean isArchiveDBInView(kd.bos.form.IFormView p0) {
        return false;
    }
    default boolean isSuccess() {
        return false;
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default <R>R length() {
        return null;
    }
    default void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default kd.bos.workflow.engine.impexp.model.ReferenceData loadReferenceData(kd.bos.entity.MainEntityType p0, Object p1) {
        return null;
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
    default void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default <R>R put(String p0, Object p1) {
        return null;
    }
    default <R>R put(java.util.Map<String,String> p0) {
        return null;
    }
    default <R>R queryApprovalRecord(Long p0, String p1) {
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
    default <R>R sendFormAction(kd.bos.form.IFormView p0) {
        return null;
    }
    default <R>R setDataChanged(boolean p0) {
        return null;
    }
    default <R>R setEnable(Boolean p0, String p1, String p2, String p3, String p4, String p5, String p6) {
        return null;
    }
    default <R>R setEnable(Boolean p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7) {
        return null;
    }
    default <R>R setEnable(Object p0, Object p1) {
        return null;
    }
    default <R>R setEnable(boolean p0, int p1, String[] p2) {
        return null;
    }
    default void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    default <R>R setFocusRow(int p0) {
        return null;
    }
    default <R>R setLoadMultiLang(boolean p0) {
        return null;
    }
    default void setObjectProperty(String nodeId, String property, Object value) {
        
    }
    default <R>R setValue(String p0, Object p1) {
        return null;
    }
    default <R>R setValue(String p0, Object p1, Object p2) {
        return null;
    }
    default <R>R setVisible(Boolean p0, String p1, String p2, String p3) {
        return null;
    }
    default <R>R setVisible(Boolean p0, String p1, String p2, String p3, String p4) {
        return null;
    }
    default <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    default <R>R setVisible(boolean p0, String p1, String p2) {
        return null;
    }
    default <R>R showConfirm(Object p0, Object p1, Object p2, Object p3, Object p4, kd.bos.form.ConfirmCallBackListener p5, Object p6, Object p7) {
        return null;
    }
    default <R>R showConfirm(Object p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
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
    default <R>R showFieldTip(kd.bos.form.FieldTip p0) {
        return null;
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
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0, int p1) {
        return null;
    }
    default void signCallback(kd.bos.form.SignCallbackEvent evt) {
        
    }
    default void tabSelected(kd.bos.form.control.events.TabSelectEvent evt) {
        
    }
    default <R>R updateControlMetadata(String p0, Object p1) {
        return null;
    }
    default <R>R updateView() {
        return null;
    }
    default <R>R updateView(String p0) {
        return null;
    }
}
