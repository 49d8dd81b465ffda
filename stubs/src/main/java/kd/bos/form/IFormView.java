// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public class IFormView {
    public <R>R activate() {
        return null;
    }
    public <R>R addClientCallBack(String p0, int p1) {
        return null;
    }
    public <R>R addCustomControls(String p0) {
        return null;
    }
    public <R>R addPlugin(kd.bos.form.plugin.IFormPlugin p0) {
        return null;
    }
    public <R>R cacheFormShowParameter() {
        return null;
    }
    public <R>R close() {
        return null;
    }
    public <R>R createControlIndex(Object p0) {
        return null;
    }
    public <R>R download(String p0) {
        return null;
    }
    public <R>R executeClientCommand(String p0, Object p1) {
        return null;
    }
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    public String getEntityId() {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public <R>R getMainView() {
        return null;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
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
    public <R>R getParentViewNoPlugin() {
        return null;
    }
    public <R>R getRootControl() {
        return null;
    }
    public <R>R getService(Class<kd.bos.form.IClientViewProxy> p0) {
        return null;
    }
    public <R>R getServiceAppId(String p0) {
        return null;
    }
    public kd.bos.form.IFormView getView(String p0) {
        return null;
    }
    public <R>R getViewNoPlugin(String p0) {
        return null;
    }
    public <R>R invokeOperation(String p0) {
        return null;
    }
    public <R>R invokeOperation(String p0, kd.bos.dataentity.OperateOption p1) {
        return null;
    }
    public <R>R openUrl(String p0) {
        return null;
    }
    public <R>R returnDataToParent(java.util.Map p0) {
        return null;
    }
    public <R>R sendFormAction(kd.bos.form.IFormView p0) {
        return null;
    }
    public <R>R setEnable(Boolean p0, String[] p1) {
        return null;
    }
    public <R>R setFormTitle(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setReturnData(kd.bos.entity.datamodel.ListSelectedRowCollection p0) {
        return null;
    }
    public <R>R setStatus(String p0) {
        return null;
    }
    public <R>R setVisible(Boolean p0, String p1, String p2, String p3) {
        return null;
    }
    public <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    public <R>R showConfirm(Object p0, Object p1, Object p2, Object p3, Object p4, kd.bos.form.ConfirmCallBackListener p5, Object p6, Object p7) {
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
    public <R>R showConfirm(String p0, String p1) {
        return null;
    }
    public <R>R showErrMessage(Object p0, Object p1) {
        return null;
    }
    public <R>R showErrorNotification(String p0) {
        return null;
    }
    public <R>R showFieldTip(kd.bos.form.FieldTip p0) {
        return null;
    }
    public <R>R showForm(Object p0) {
        return null;
    }
    public <R>R showMessage(String p0) {
        return null;
    }
    public <R>R showOperationResult(kd.bos.entity.operate.result.OperationResult p0, String p1) {
        return null;
    }
    public <R>R showSuccessNotification(String p0) {
        return null;
    }
    public <R>R showTipNotification(String p0) {
        return null;
    }
    public <R>R showTipNotification(String p0, Object p1) {
        return null;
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
}
