package kd.bos.workflow.design.plugin;

public class AbstractWorkflowConfigPlugin {
    public Object log;
    public Object logger;
    public Object modelType;
    public Object selectionCellType;
    public <R>R addClickListeners(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10) {
        return null;
    }
    public <R>R addClickListeners(String[] p0) {
        return null;
    }
    public <R>R addItemClickListeners(String[] p0) {
        return null;
    }
    public void afterCreateNewData(java.util.EventObject e) {
        
    }
    public void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    public <R>R cacheModelJson() {
        return null;
    }
    public <R>R cacheModelJson(String p0) {
        return null;
    }
    public boolean canDoOperation(Long p0, String p1, String p2) {
        return false;
    }
    public void changeStyle(String itemId, kd.bos.form.IFormView view, String newStyle) {
        
    }
    public <R>R clearNodeConfigPageCache(String p0) {
        return null;
    }
    public void click(java.util.EventObject evt) {
        
    }
    public <R>R close() {
        return null;
    }
    public void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent evt) {
        
    }
    public <R>R debug(String p0) {
        return null;
    }
    public <R>R error(Object p0) {
        return null;
    }
    public <R>R error(String p0) {
        return null;
    }
    public <R>R error(String p0, Exception p1) {
        return null;
    }
    public <R>R get(String p0) {
        return null;
    }
    public kd.bos.form.control.Control getControl(String p0) {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public kd.bos.workflow.design.graph.model.GraphModel getGraphModel() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public kd.bos.workflow.engine.ManagementService getManagementService() {
        return null;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    public kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    public kd.bos.workflow.engine.RepositoryService getRepositoryService() {
        return null;
    }
    public <R>R getService(Class<kd.bos.form.plugin.FormViewPluginProxy> p0) {
        return null;
    }
    public <R>R getShowParameter(String p0, String p1, String p2, java.util.Map<String,Object> p3) {
        return null;
    }
    public String getType() {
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
    public void initGraphModel(String modelJson) {
        
    }
    public void initialize() {
        
    }
    public <R>R put(String p0, Object p1) {
        return null;
    }
    public void registerListener(java.util.EventObject e) {
        
    }
    public <R>R remove(String p0) {
        return null;
    }
    public <R>R returnDataToParent(Boolean p0) {
        return null;
    }
    public <R>R setVisible(Object p0, String[] p1) {
        return null;
    }
    public <R>R showConfirm(Object p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    public <R>R showErrorNotification(Object p0) {
        return null;
    }
    public <R>R showForm(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    public <R>R showTipNotification(String p0) {
        return null;
    }
    public void shrinkConfigurePanel(kd.bos.form.IFormView view) {
        
    }
    public void updateBindToNodeProperty(boolean bindToPrev, String itemId, kd.bos.form.IFormView view, boolean value) {
        
    }
    public void updateCellName(String itemId, kd.bos.form.IFormView view, String value) {
        
    }
    public void updatePageCount(boolean increment, kd.bos.form.IFormView view) {
        
    }
    public <R>R warn(Object p0) {
        return null;
    }
}
