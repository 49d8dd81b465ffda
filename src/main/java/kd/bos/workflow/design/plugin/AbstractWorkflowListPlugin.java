package kd.bos.workflow.design.plugin;

public class AbstractWorkflowListPlugin {
    public Object log;
    public <R>R add(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    public <R>R addItemClickListeners(String[] p0) {
        return null;
    }
    public void afterCreateNewData(java.util.EventObject e) {
        
    }
    public void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs args) {
        
    }
    public <R>R batchOptionMsg(String p0, String p1) {
        return null;
    }
    public <R>R batchOptionMsg(String p0, String p1, kd.bos.form.FormShowParameter p2) {
        return null;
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
    public void beforePackageData(kd.bos.entity.datamodel.events.BeforePackageDataEvent e) {
        
    }
    public void billClosedCallBack(kd.bos.list.events.BillClosedCallBackEvent e) {
        
    }
    public void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
    }
    public void closedCallBack(kd.bos.form.events.ClosedCallBackEvent evt) {
        
    }
    public void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    public <R>R debug(String p0) {
        return null;
    }
    public <R>R error(Object p0) {
        return null;
    }
    public <R>R filter(java.util.function.Consumer<Object> p0) {
        return null;
    }
    public void filterContainerBeforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent args) {
        
    }
    public void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs args) {
        
    }
    public <R>R get(String p0) {
        return null;
    }
    public kd.bos.form.control.Control getControl(String p0) {
        return null;
    }
    public long getCurrUserId() {
        return 0;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public <R>R getJurisdictionalAppOfCurrentUser() {
        return null;
    }
    public <R>R getJurisdictionalOrgByEntity(String p0, Object p1) {
        return null;
    }
    public kd.bos.lang.Lang getLang() {
        return null;
    }
    public kd.bos.workflow.engine.ManagementService getManagementService() {
        return null;
    }
    public <R>R getName() {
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
    public kd.bos.workflow.engine.RepositoryService getRepositoryService() {
        return null;
    }
    public <R>R getShowParameter(String p0, String p1) {
        return null;
    }
    public <R>R getShowParameter(String p0, String p1, java.util.Map<String,Object> p2) {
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
    public <R>R info(String p0) {
        return null;
    }
    public void initialize() {
        
    }
    public boolean isSuccess() {
        return false;
    }
    public void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    public void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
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
    public <R>R put(String p0, Object p1) {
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
    public <R>R setEnable(Object p0, String[] p1) {
        return null;
    }
    public <R>R setFailCount(int p0) {
        return null;
    }
    public void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    public <R>R setSuccessCount(int p0) {
        return null;
    }
    public <R>R setVisible(Boolean p0, String[] p1) {
        return null;
    }
    public <R>R showConfirm(Object p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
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
    public <R>R showSuccessNotification(Object p0) {
        return null;
    }
    public <R>R showSuccessNotification(Object p0, int p1) {
        return null;
    }
    public <R>R showTipNotification(Object p0) {
        return null;
    }
    public <R>R showTipNotification(Object p0, int p1) {
        return null;
    }
    public <R>R warn(com.fasterxml.jackson.core.JsonProcessingException p0) {
        return null;
    }
}
