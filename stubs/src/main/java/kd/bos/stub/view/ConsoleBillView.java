// Stand-in for the host platform: a bill view on the console; it shares the page, model and printing of a form view.
package kd.bos.stub.view;

import java.util.Map;

import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

/** The view bill plugins get (forms whose metadata says "bill"): the form view's actions. */
public class ConsoleBillView extends kd.bos.mvc.bill.BillView {
    private final ConsoleFormView form;

    public ConsoleBillView(ConsoleFormView form) {
        this.form = form;
    }

    @Override
    public <T extends Control> T getControl(String p0) {
        T control = form.getControl(p0);
        // Controls of a bill form sit on the bill view.
        kd.bos.stub.launcher.Reflect.setField(control, "view", this);
        return control;
    }

    @Override
    public Object getReturnData() {
        return form.getReturnData();
    }

    @Override
    public void setReturnData(Object p0) {
        form.setReturnData(p0);
    }

    @Override
    public String getEntityId() {
        return form.getEntityId();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return form.getFormShowParameter();
    }

    @Override
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return form.getModel();
    }

    @Override
    public kd.bos.form.IPageCache getPageCache() {
        return form.getPageCache();
    }

    @Override
    public <T> T getService(Class<T> p0) {
        return form.getService(p0);
    }

    @Override
    public String getPageId() {
        return form.getPageId();
    }

    @Override
    public IFormView getParentView() {
        return form.getParentView();
    }

    @Override
    public IFormView getView(String p0) {
        return form.getView(p0);
    }

    @Override
    public void close() {
        form.close();
    }

    @Override
    public void returnDataToParent(Object p0) {
        form.returnDataToParent(p0);
    }

    @Override
    public void setEnable(Boolean p0, String... p1) {
        form.setEnable(p0, p1);
    }

    @Override
    public void setVisible(Boolean p0, String... p1) {
        form.setVisible(p0, p1);
    }

    @Override
    public void showErrorNotification(String p0) {
        form.showErrorNotification(p0);
    }

    @Override
    public void showMessage(String p0) {
        form.showMessage(p0);
    }

    @Override
    public void showSuccessNotification(String p0) {
        form.showSuccessNotification(p0);
    }

    @Override
    public void showSuccessNotification(String p0, Integer p1) {
        // The Integer argument is ignored in this stub and the message shows as with no duration,
        // whereas the platform uses it as how long the notification stays up.
        form.showSuccessNotification(p0);
    }

    @Override
    public void showSuccessNotification(String p0, int p1) {
        // The int duration is ignored here too, unlike the platform, which keeps the notification
        // up for that time.
        form.showSuccessNotification(p0);
    }

    @Override
    public void showTipNotification(String p0) {
        form.showTipNotification(p0);
    }

    @Override
    public void showTipNotification(String p0, Integer p1) {
        // The duration is dropped and only the text is passed on, whereas the platform uses it as
        // how long the tip stays up.
        form.showTipNotification(p0);
    }

    @Override
    public void showForm(FormShowParameter p0) {
        form.showForm(p0);
    }

    @Override
    public void showConfirm(String p0, kd.bos.form.MessageBoxOptions p1, ConfirmCallBackListener p2) {
        form.showConfirm(p0, p1, p2);
    }

    @Override
    public void updateControlMetadata(String p0, Map<String, Object> p1) {
        form.updateControlMetadata(p0, p1);
    }

    @Override
    public void updateView() {
        form.updateView();
    }

    @Override
    public void updateView(String p0) {
        form.updateView(p0);
    }

    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String p0) {
        return form.invokeOperation(p0);
    }

    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String p0, kd.bos.dataentity.OperateOption p1) {
        return form.invokeOperation(p0, p1);
    }

    @Override
    public void download(String p0) {
        form.download(p0);
    }

    /** The page's layout root, as its form view gives it. */
    @Override
    public kd.bos.form.container.FormRoot getRootControl() {
        return form.getRootControl();
    }
}
