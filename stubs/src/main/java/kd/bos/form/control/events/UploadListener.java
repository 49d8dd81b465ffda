// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface UploadListener {
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default boolean canDoOperationNew(Long p0, String p1, String p2, Object p3) {
        return false;
    }
    default boolean canDoOperationNew(Object p0, Object p1, String p2, Object p3) {
        return false;
    }
    default boolean canDoOperationNew(Object p0, String p1, String p2, Object p3) {
        return false;
    }
    default void click(java.util.EventObject evt) {
        
    }
    default <R>R close() {
        return null;
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent evt) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent evt) {
        
    }
    default <R>R get(String p0) {
        return null;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default long getLong(String p0) {
        return 0;
    }
    default <R>R getOrgId() {
        return null;
    }
    default kd.bos.cache.TempFileCache getTempFileCache() {
        return null;
    }
    default kd.bos.form.IFormView getView() {
        return null;
    }
    default <R>R name() {
        return null;
    }
    default <R>R put(String p0, Object p1) {
        return null;
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R remove(String p0) {
        return null;
    }
    default void remove(kd.bos.form.control.events.UploadEvent evt) {
        
    }
    default <R>R returnDataToParent(Object p0) {
        return null;
    }
    default <R>R showConfirm(String p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showErrorNotification(Object p0) {
        return null;
    }
    default <R>R showForm(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    default <R>R showMessage(Object p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default void upload(kd.bos.form.control.events.UploadEvent evt) {
        
    }
}
