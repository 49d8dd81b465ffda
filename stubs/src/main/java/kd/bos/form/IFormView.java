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
    public void close() {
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
    public <T> T getService(Class<T> p0) {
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
    public void returnDataToParent(Object p0) {
    }
    public <R>R sendFormAction(kd.bos.form.IFormView p0) {
        return null;
    }
    public void setEnable(Boolean p0, String... p1) {
    }
    public void setEnable(Boolean p0, int p1, String... p2) {
    }
    public <R>R setFormTitle(kd.bos.dataentity.entity.LocaleString p0) {
        return null;
    }
    public <R>R setReturnData(kd.bos.entity.datamodel.ListSelectedRowCollection p0) {
        return null;
    }
    public void setStatus(kd.bos.bill.OperationStatus p0) {
    }
    public void setVisible(Boolean p0, String... p1) {
    }
    public <R>R showErrMessage(Object p0, Object p1) {
        return null;
    }
    public void showErrorNotification(String p0) {
    }
    public <R>R showFieldTip(kd.bos.form.FieldTip p0) {
        return null;
    }
    public void showForm(kd.bos.form.FormShowParameter p0) {
    }
    public void showMessage(String p0) {
    }
    public void showMessage(String p0, kd.bos.form.MessageTypes p1, kd.bos.form.ConfirmCallBackListener p2) {
    }
    public void showMessage(String p0, String p1, kd.bos.form.MessageTypes p2) {
    }
    public void showMessage(String p0, String p1, kd.bos.form.MessageTypes p2, kd.bos.form.MessageBoxOptions p3, kd.bos.form.ConfirmCallBackListener p4) {
    }
    public void showOperationResult(kd.bos.entity.operate.result.OperationResult p0) {
    }
    public void showOperationResult(kd.bos.entity.operate.result.OperationResult p0, String p1) {
    }
    public void showSuccessNotification(String p0) {
    }
    public void showSuccessNotification(String p0, Integer p1) {
    }
    public void showTipNotification(String p0) {
    }
    public void showTipNotification(String p0, Integer p1) {
    }
    public <R>R updateControlMetadata(String p0, java.util.Map<String,Object> p1) {
        return null;
    }
    public void updateView() {
    }
    public void updateView(String p0) {
    }
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1) {
    }
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1, kd.bos.form.ConfirmCallBackListener p2) {
    }
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1, kd.bos.form.ConfirmTypes p2, kd.bos.form.ConfirmCallBackListener p3) {
    }
    public void showConfirm(String p0, String p1, kd.bos.form.MessageBoxOptions p2, kd.bos.form.ConfirmTypes p3, kd.bos.form.ConfirmCallBackListener p4, java.util.Map<Integer, String> p5) {
    }
    public void showConfirm(String p0, String p1, kd.bos.form.MessageBoxOptions p2, kd.bos.form.ConfirmTypes p3, kd.bos.form.ConfirmCallBackListener p4, java.util.Map<Integer, String> p5, String p6) {
    }
    public void showConfirm(String p0, String p1, String p2, kd.bos.form.MessageBoxOptions p3, kd.bos.form.ConfirmTypes p4, kd.bos.form.ConfirmCallBackListener p5, java.util.Map<Integer, String> p6, String p7) {
    }
}
