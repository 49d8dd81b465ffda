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
    public kd.bos.form.IFormView getParentViewNoPlugin() {
        return null;
    }
    public <R>R getRootControl() {
        return null;
    }
    public <T> T getService(Class<T> p0) {
        return null;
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
    public <R>R invokeOperation(String p0) {
        return null;
    }
    public <R>R invokeOperation(String p0, kd.bos.dataentity.OperateOption p1) {
        return null;
    }
    public <R>R openUrl(String p0) {
        return null;
    }
    public <R>R sendFormAction(kd.bos.form.IFormView p0) {
        return null;
    }
    public void setEnable(Boolean p0, String... p1) {
    }
    public <R>R setFormTitle(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setReturnData(kd.bos.entity.datamodel.ListSelectedRowCollection p0) {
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
    public void showSuccessNotification(String p0) {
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
    public void showSuccessNotification(String p0, Integer p1) {
    }
    public void setVisible(Boolean p0, String... p1) {
    }
    public <R>R returnDataToParent(Object p0) {
        return null;
    }
    public void setEnable(Boolean p0, int p1, String... p2) {
    }
    public <R>R setStatus(kd.bos.bill.OperationStatus p0) {
        return null;
    }
    public void showSuccessNotification(String p0, int p1) {
    }
    public void showMessage(String p0, String p1, kd.bos.form.MessageTypes p2) {
    }
    public <R>R showMessage(String p0, kd.bos.form.MessageTypes p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    public <R>R showMessage(String p0, java.util.List<kd.bos.form.MessageBoxLink> p1, kd.bos.form.MessageTypes p2, kd.bos.form.ConfirmCallBackListener p3) {
        return null;
    }
}
