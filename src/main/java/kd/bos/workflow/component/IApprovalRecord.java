package kd.bos.workflow.component;

public interface IApprovalRecord {
    default void bindData(kd.bos.form.BindingContext object) {
        
    }
    default <R>R executeClientCommand(String p0, Object[] p1) {
        return null;
    }
    default <R>R getAutoCoordinateRecordCmd(Long p0) {
        return null;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default String getLocaleValue() {
        return null;
    }
    default kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    default String getPageId() {
        return null;
    }
    default <R>R getService(Class<kd.bos.form.IPageCache> p0) {
        return null;
    }
    default <R>R getUserOpenId() {
        return null;
    }
    default kd.bos.form.IFormView getView(String p0) {
        return null;
    }
    default <R>R name() {
        return null;
    }
    default <R>R queryApprovalRecord(Object p0, Long p1, java.util.Map<String,Object> p2) {
        return null;
    }
    default <R>R queryApprovalRecord(Object p0, Object p1, Object p2) {
        return null;
    }
    default <R>R queryApprovalRecord(String p0, String p1, boolean p2) {
        return null;
    }
    default <R>R showConfirm(Object p0, Object p1, Object p2, Object p3, Object p4, kd.bos.form.ConfirmCallBackListener p5, Object p6, String p7) {
        return null;
    }
    default <R>R showErrMessage(String p0, String p1) {
        return null;
    }
    default <R>R showForm(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    default <R>R showMessage(Object p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0, int p1) {
        return null;
    }
}
