// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin;

public class AbstractFormPlugin {
    public Object ALLTASK;
    public Object ApprovalPageUDConstant;
    public Object ENTRABILL;
    public Object PROCESS;
    public <R>R add(Object p0) {
        return null;
    }
    public <R>R add(java.util.Map<String,Object> p0) {
        return null;
    }
    public <R>R add(kd.bos.metadata.form.control.FieldAp p0) {
        return null;
    }
    public <R>R addAll(Object p0) {
        return null;
    }
    public <R>R addClickListeners(Object p0) {
        return null;
    }
    public <R>R addClickListeners(String p0, String p1) {
        return null;
    }
    public <R>R addClickListeners(String p0, String p1, String p2) {
        return null;
    }
    public <R>R addClickListeners(String p0, String p1, String p2, String p3) {
        return null;
    }
    public <R>R addClickListeners(String p0, String p1, String p2, String p3, String p4) {
        return null;
    }
    public <R>R addClickListeners(String p0, String p1, String p2, String p3, String p4, String p5) {
        return null;
    }
    public <R>R addClickListeners(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7) {
        return null;
    }
    public <R>R addCommentWithAttachment(kd.bos.workflow.engine.task.Comment p0, java.util.Map<String,Object> p1) {
        return null;
    }
    public <R>R addItemClickListeners(String[] p0) {
        return null;
    }
    public void afterAddRow(kd.bos.entity.datamodel.events.AfterAddRowEventArgs e) {
        
    }
    public void afterBindData(java.util.EventObject e) {
        
    }
    public void afterCopyData(java.util.EventObject e) {
        
    }
    public void afterCreatNewDataForApprovalCustomEvent(Object e) {
        
    }
    public void afterCreatNewDataForCoordinateCustomEvent(Object e) {
        
    }
    public void afterCreatNewDataForHandledApprovalCustomEvent(Object e) {
        
    }
    public void afterCreateNewData(java.util.EventObject e) {
        
    }
    public void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs args) {
        
    }
    public void afterMoveEntryDown(kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs e) {
        
    }
    public void afterMoveEntryUp(kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs e) {
        
    }
    public <R>R afterSubmitCustomEvent(Object p0) {
        return null;
    }
    public <R>R batchCreateNewEntryRow(String p0, int p1) {
        return null;
    }
    public void beforeBindData(java.util.EventObject e) {
        
    }
    public void beforeClick(kd.bos.form.control.events.BeforeClickEvent evt) {
        
    }
    public void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    public void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    public void beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent evt) {
        
    }
    public void beforeSubmitCustomEvent(Object e) {
        
    }
    public boolean canDoOperationNew(Long p0, String p1, String p2, Object p3) {
        return false;
    }
    public <R>R clear() {
        return null;
    }
    public void click(java.util.EventObject evt) {
        
    }
    public <R>R close() {
        return null;
    }
    public void closedCallBack(kd.bos.form.events.ClosedCallBackEvent closedCallBackEvent) {
        
    }
    public void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    public <R>R convert(java.util.HashMap<String,Object> p0) {
        return null;
    }
    public <R>R createControlIndex(Object p0) {
        return null;
    }
    public void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    public <R>R deleteEntryData(String p0) {
        return null;
    }
    public <R>R deleteEntryRow(String p0, int p1) {
        return null;
    }
    public void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    public <R>R equalsIgnoreCase(Object p0) {
        return null;
    }
    public <R>R equalsIgnoreCase(String p0) {
        return null;
    }
    public <R>R executeClientCommand(String p0, Object[] p1) {
        return null;
    }
    public <R>R fastMode() {
        return null;
    }
    public <R>R filter(Object p0) {
        return null;
    }
    public <R>R findTaskByIdAndType(Long p0, String p1) {
        return null;
    }
    public <R>R get(String p0) {
        return null;
    }
    public String getAccountId() {
        return null;
    }
    public kd.bos.message.archive.service.ArchiveApiService getArchiveApiService() {
        return null;
    }
    public <R>R getAuditPointInstancesByTaskId(Long p0) {
        return null;
    }
    public kd.bos.form.control.Control getControl(String p0) {
        return view == null ? null : view.getControl(p0);
    }
    public long getCurrUserId() {
        return 0;
    }
    public kd.bos.dataentity.entity.DynamicObject getDataEntity(boolean p0) {
        return null;
    }
    public String getEntityId() {
        return null;
    }
    public void getEntityType(kd.bos.entity.datamodel.events.GetEntityTypeEventArgs e) {
        
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection getEntryEntity(String p0) {
        return null;
    }
    public int getEntryRowCount(String p0) {
        return 0;
    }
    public <R>R getFocusNode() {
        return null;
    }
    public <R>R getFocusRow() {
        return null;
    }
    public <R>R getForkJoinModels() {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public String getKey() {
        return null;
    }
    public kd.bos.lang.Lang getLang() {
        return null;
    }
    public String getLocaleValue() {
        return null;
    }
    public <R>R getMCNavigationData(long p0) {
        return null;
    }
    public <R>R getMainView() {
        return null;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return view == null ? null : view.getModel();
    }
    public <R>R getName() {
        return null;
    }
    public kd.bos.workflow.taskcenter.plugin.validate.NextUserTaskNode getNextUserTaskNode(kd.bos.workflow.bpmn.model.AuditTask p0, String p1, Long p2, java.util.Map<String,Object> p3) {
        return null;
    }
    public <R>R getOperations() {
        return null;
    }
    public kd.bos.form.IPageCache getPageCache() {
        return view == null ? null : view.getPageCache();
    }
    public String getPageId() {
        return null;
    }
    public <R>R getPageRows() {
        return null;
    }
    public kd.bos.form.IFormView getParentView() {
        return null;
    }
    public <R>R getPluginName() {
        return null;
    }
    public <R>R getPrintTemplate(Long p0, String p1) {
        return null;
    }
    public kd.bos.workflow.engine.RepositoryService getRepositoryService() {
        return null;
    }
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return null;
    }
    public <R>R getService(Class<kd.bos.form.IClientViewProxy> p0) {
        return null;
    }
    public <R>R getServiceAppId(String p0) {
        return null;
    }
    public <R>R getTask(Long p0) {
        return null;
    }
    public <R>R getTaskExecutionById(long p0) {
        return null;
    }
    public String getTenantId() {
        return null;
    }
    public <R>R getTraceId() {
        return null;
    }
    public <R>R getUserAgent() {
        return null;
    }
    public String getUserId() {
        return null;
    }
    public <R>R getUserName() {
        return null;
    }
    public <R>R getUserOpenId() {
        return null;
    }
    public <R>R getValue(String p0) {
        return null;
    }
    public <R>R getValue(String p0, int p1) {
        return null;
    }
    public kd.bos.form.IFormView getView() {
        return view;
    }
    public kd.bos.form.IFormView getView(String p0) {
        return null;
    }
    public <R>R getViewNoPlugin(String p0) {
        return null;
    }
    public void initialize() {
        
    }
    public boolean isEmpty() {
        return false;
    }
    public boolean isSubProcess() {
        return false;
    }
    public void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    public void loadCustomControlMetas(kd.bos.form.events.LoadCustomControlMetasArgs e) {
        
    }
    public <R>R name() {
        return null;
    }
    public <R>R notSelectRow() {
        return null;
    }
    public void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
        
    }
    public void pageRelease(java.util.EventObject e) {
        
    }
    public void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    public <R>R put(String p0, Object p1) {
        return null;
    }
    public <R>R put(java.util.Map<String,String> p0) {
        return null;
    }
    public <R>R queryAllApprovalRecord(Long p0, String p1) {
        return null;
    }
    public <R>R queryApprovalRecord(Long p0, String p1, String p2) {
        return null;
    }
    public void queryTreeNodeChildren(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }
    public void registerListener(java.util.EventObject e) {
        
    }
    public <R>R remove(String p0) {
        return null;
    }
    public <R>R returnDataToParent(Object p0) {
        return null;
    }
    public <R>R sendFormAction(Object p0) {
        return null;
    }
    public <R>R setDataChanged(boolean p0) {
        return null;
    }
    public <R>R setEnable(boolean p0, String p1) {
        return null;
    }
    public <R>R setEnable(boolean p0, String p1, String p2) {
        return null;
    }
    public <R>R setEnable(boolean p0, String p1, String p2, String p3) {
        return null;
    }
    public <R>R setEnable(boolean p0, String p1, String p2, String p3, String p4) {
        return null;
    }
    public <R>R setEntryRowTop(String p0, int[] p1) {
        return null;
    }
    public <R>R setFocusRow(int p0) {
        return null;
    }
    public <R>R setLoadMultiLang(boolean p0) {
        return null;
    }
    public <R>R setStatus(String p0) {
        return null;
    }
    public <R>R setUpAgentTaskHandleContext(kd.bos.workflow.engine.impl.cmd.task.TashHandleParam p0) {
        return null;
    }
    public <R>R setValue(String p0, Object p1) {
        return null;
    }
    public <R>R setValue(String p0, Object p1, int p2) {
        return null;
    }
    public <R>R setView(kd.bos.form.IFormView p0) {
        this.view = p0;
        return null;
    }
    public <R>R setVisible(Boolean p0, String p1, String p2) {
        return null;
    }
    public <R>R setVisible(Boolean p0, String p1, String p2, String p3) {
        return null;
    }
    public <R>R setVisible(Boolean p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12) {
        return null;
    }
    public <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    public <R>R showConfirm(Object p0, String p1) {
        return null;
    }
    public <R>R showConfirm(String p0, Object p1, Object p2, Object p3, kd.bos.form.ConfirmCallBackListener p4, Object p5, String p6) {
        return null;
    }
    public <R>R showConfirm(String p0, Object p1, Object p2, kd.bos.form.ConfirmCallBackListener p3) {
        return null;
    }
    public <R>R showConfirm(String p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    public <R>R showErrMessage(Object p0, Object p1) {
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
    public <R>R showTipNotification(Object p0) {
        return null;
    }
    public <R>R showTipNotification(Object p0, int p1) {
        return null;
    }
    public void tabClose(kd.bos.form.control.events.TabCloseEvent evt) {
        
    }
    public void tabReOpen(kd.bos.form.control.events.TabOperationEvent tabOperationEvent) {
        
    }
    public void tabSelected(kd.bos.form.control.events.TabSelectEvent arg0) {
        
    }
    public <R>R taskCoordinateReply(Long p0, kd.bos.dataentity.entity.ILocaleString p1, Object p2, Object p3) {
        return null;
    }
    public <R>R taskCoordinateReply(Long p0, kd.bos.dataentity.entity.ILocaleString p1, String p2, java.util.Map<String,Object> p3) {
        return null;
    }
    public <R>R taskCoordinateReply(Long p0, kd.bos.dataentity.entity.ILocaleString p1, java.util.Map<String,Object> p2, String p3) {
        return null;
    }
    public <R>R taskReminders(Long p0, kd.bos.dataentity.entity.ILocaleString p1, String p2) {
        return null;
    }
    public <R>R toLowerCase() {
        return null;
    }
    public void treeNodeCheck(kd.bos.form.control.events.TreeNodeCheckEvent evt) {
        
    }
    public void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }
    public void treeNodeDoubleClick(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }
    public <R>R updateControlMetadata(String p0, java.util.Map<String,Object> p1) {
        return null;
    }
    public <R>R updateView() {
        return null;
    }
    public <R>R updateView(String p0) {
        return null;
    }
    public <R>R values() {
        return null;
    }

    // Stand-in state: the view the host attached (setView).
    protected kd.bos.form.IFormView view;
}
