// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class IFormView {
    public void activate() {
    }
    public void addClientCallBack(String p0, int p1) {
    }
    public void addPlugin(kd.bos.form.plugin.IFormPlugin p0) {
    }
    public void cacheFormShowParameter() {
    }
    public void close() {
    }
    public void createControlIndex(Object p0) {
    }
    public void download(String p0) {
    }
    /**
     * Always null here, whatever the key, unlike the platform, which gives the form's control with
     * that key.
     */
    @SuppressWarnings("unchecked")
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    public String getEntityId() {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }
    public kd.bos.form.IFormView getMainView() {
        return null;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return model;
    }
    public kd.bos.form.IPageCache getPageCache() {
        return pageCache;
    }
    public String getPageId() {
        return formShowParameter == null ? null : formShowParameter.getPageId();
    }
    /**
     * Always null in this stub, unlike the platform, which gives the view that opened this one.
     */
    public kd.bos.form.IFormView getParentView() {
        return null;
    }
    public kd.bos.form.IFormView getParentViewNoPlugin() {
        return null;
    }
    public kd.bos.form.container.FormRoot getRootControl() {
        return null;
    }
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> p0) {
        return (T) services.get(p0);
    }
    public <R>R getServiceAppId(String p0) {
        return null;
    }
    public kd.bos.form.IFormView getView(String p0) {
        return null;
    }
    public kd.bos.form.IFormView getViewNoPlugin(String p0) {
        return null;
    }
    /**
     * Runs nothing and gives null, unlike the platform, which runs the named operation and returns
     * its result.
     */
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String p0) {
        return null;
    }
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String p0, kd.bos.dataentity.OperateOption p1) {
        return null;
    }
    public void openUrl(String p0) {
    }
    public void sendFormAction(kd.bos.form.IFormView p0) {
    }
    public void setEnable(Boolean p0, String... p1) {
    }
    public void showErrorNotification(String p0) {
    }
    public void showFieldTip(kd.bos.form.FieldTip p0) {
    }
    /**
     * Shows nothing, unlike the platform, which shows the message to the user.
     */
    public void showMessage(String p0) {
    }
    public void showOperationResult(kd.bos.entity.operate.result.OperationResult p0, String p1) {
    }
    public void showSuccessNotification(String p0) {
    }
    public void showTipNotification(String p0) {
    }
    public void updateControlMetadata(String p0, java.util.Map<String,Object> p1) {
    }
    /**
     * Does nothing here, unlike the platform, which refreshes the client from the model.
     */
    public void updateView() {
    }
    public void updateView(String p0) {
    }
    public void showSuccessNotification(String p0, Integer p1) {
    }
    public void setVisible(Boolean p0, String... p1) {
    }
    public void returnDataToParent(Object p0) {
        this.returnData = p0;
    }
    public void setEnable(Boolean p0, int p1, String... p2) {
    }
    public void setStatus(kd.bos.bill.OperationStatus p0) {
    }
    public void showSuccessNotification(String p0, int p1) {
    }
    public void showMessage(String p0, String p1, kd.bos.form.MessageTypes p2) {
    }
    private final java.util.Map<Class<?>, Object> services = new java.util.HashMap<>();
    private kd.bos.form.FormShowParameter formShowParameter;
    private kd.bos.entity.datamodel.IDataModel model;
    private kd.bos.form.IPageCache pageCache;
    private Object returnData;
    public void addCustomControls(String... p0) {
    }
    public void executeClientCommand(String p0, Object... p1) {
    }
    public void setFormShowParameter(kd.bos.form.FormShowParameter p0) {
        this.formShowParameter = p0;
    }
    public void setModel(kd.bos.entity.datamodel.IDataModel p0) {
        this.model = p0;
    }
    public void setPageCache(kd.bos.form.IPageCache p0) {
        this.pageCache = p0;
    }
    public <T> void putService(Class<T> p0, T p1) {
        services.put(p0, p1);
    }
    public Object getReturnData() {
        return returnData;
    }
    public void setFormTitle(kd.bos.dataentity.entity.ILocaleString p0) {
    }
    public void setReturnData(Object p0) {
        this.returnData = p0;
    }
    public void setStatus(Object p0) {
    }
    public void setVisible(Boolean p0, int p1, String... p2) {
    }
    /**
     * Shows no box and never calls the listener, unlike the platform, which calls it once the user
     * closes the confirm box.
     */
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1, kd.bos.form.ConfirmCallBackListener p2) {
    }
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1, kd.bos.form.ConfirmTypes p2, kd.bos.form.ConfirmCallBackListener p3) {
    }
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1, kd.bos.form.ConfirmTypes p2, kd.bos.form.ConfirmCallBackListener p3, java.util.Map<Integer,String> p4) {
    }
    public void showConfirm(String p0, String p1, kd.bos.form.MessageBoxOptions p2, kd.bos.form.ConfirmTypes p3, kd.bos.form.ConfirmCallBackListener p4, java.util.Map<Integer, String> p5) {
    }
    public void showConfirm(String p0, String p1, kd.bos.form.MessageBoxOptions p2, kd.bos.form.ConfirmTypes p3, kd.bos.form.ConfirmCallBackListener p4, java.util.Map<Integer, String> p5, String p6) {
    }
    public void showErrMessage(String p0, String p1) {
    }
    /**
     * Opens nothing here, unlike the platform, which shows the form that the parameter describes.
     */
    public void showForm(kd.bos.form.FormShowParameter p0) {
    }
    public void showMessage(String p0, kd.bos.form.MessageTypes p1, kd.bos.form.ConfirmCallBackListener p2) {
    }
    public void showMessage(String p0, String p1, kd.bos.form.MessageTypes p2, kd.bos.form.MessageBoxOptions p3, kd.bos.form.ConfirmTypes p4, kd.bos.form.ConfirmCallBackListener p5) {
    }
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1) {
    }
    public void showConfirm(String p0, String p1, Object p2, kd.bos.form.MessageBoxOptions p3, kd.bos.form.ConfirmTypes p4, kd.bos.form.ConfirmCallBackListener p5, java.util.Map<Integer,String> p6, String p7) {
    }
    public void showMessage(String p0, String p1, kd.bos.form.MessageTypes p2, kd.bos.form.MessageBoxOptions p3, kd.bos.form.ConfirmCallBackListener p4) {
    }
    public void showOperationResult(kd.bos.entity.operate.result.OperationResult p0) {
    }
    public void showTipNotification(String p0, Integer p1) {
    }
    public <R>R showMessage(String p0, java.util.List<kd.bos.form.MessageBoxLink> p1, kd.bos.form.MessageTypes p2, kd.bos.form.ConfirmCallBackListener p3) {
        return null;
    }
    public void showConfirm(String p0, String p1, String p2, kd.bos.form.MessageBoxOptions p3, kd.bos.form.ConfirmTypes p4, kd.bos.form.ConfirmCallBackListener p5, java.util.Map<Integer, String> p6, String p7) {
    }
}
