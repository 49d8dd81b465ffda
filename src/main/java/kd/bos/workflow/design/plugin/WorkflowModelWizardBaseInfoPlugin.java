package kd.bos.workflow.design.plugin;

public class WorkflowModelWizardBaseInfoPlugin {
    public Object logger;
    public <R>R addClickListeners(String[] p0) {
        return null;
    }
    public void afterCreateNewData(java.util.EventObject e) {
        
    }
    public void beforeBindData(java.util.EventObject e) {
        
    }
    public boolean checkBaseData() {
        return false;
    }
    public void click(java.util.EventObject evt) {
        
    }
    public <R>R close() {
        return null;
    }
    public void closedCallBack(kd.bos.form.events.ClosedCallBackEvent evt) {
        
    }
    public <R>R createNewEntryRow(String p0) {
        return null;
    }
    public <R>R error(Object p0) {
        return null;
    }
    public <R>R fillingValue(String p0) {
        return null;
    }
    public <R>R get(String p0) {
        return null;
    }
    public kd.bos.form.control.Control getControl(String p0) {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObject getDataEntity(boolean p0) {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection getEntryEntity(String p0) {
        return null;
    }
    public <R>R getFocusRow() {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public String getLocaleValue() {
        return null;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    public <R>R getOperations() {
        return null;
    }
    public kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    public kd.bos.workflow.engine.RepositoryService getRepositoryService() {
        return null;
    }
    public String getUserId() {
        return null;
    }
    public <R>R getValue(String p0) {
        return null;
    }
    public kd.bos.form.IFormView getView() {
        return null;
    }
    public <R>R name() {
        return null;
    }
    public void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    public <R>R put(String p0, Object p1) {
        return null;
    }
    public void registerListener(java.util.EventObject e) {
        
    }
    public <R>R remove(String p0) {
        return null;
    }
    public <R>R setEnable(Boolean p0, String[] p1) {
        return null;
    }
    public <R>R setValue(String p0, Object p1) {
        return null;
    }
    public <R>R setValue(String p0, Object p1, int p2) {
        return null;
    }
    public <R>R setVisible(Object p0, String[] p1) {
        return null;
    }
    public <R>R showErrMessage(Object p0, String p1) {
        return null;
    }
    public <R>R showErrorNotification(Object p0) {
        return null;
    }
    public <R>R updateView() {
        return null;
    }
}
