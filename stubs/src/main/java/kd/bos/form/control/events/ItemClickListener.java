// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default <R>R beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent p0) {
        return null;
    }
    default void click(java.util.EventObject evt) {
        
    }
    default <R>R close() {
        return null;
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default <R>R get(String p0) {
        return null;
    }
    default long getCurrUserId() {
        return 0;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default kd.bos.form.IFormView getParentView() {
        return null;
    }
    default String getUserId() {
        return null;
    }
    default kd.bos.form.IFormView getView(String p0) {
        return null;
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default <R>R name() {
        return null;
    }
    default void pageRelease(java.util.EventObject e) {
        
    }
    default <R>R put(String p0, Object p1) {
        return null;
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R remove(String p0) {
        return null;
    }
    default <R>R sendFormAction(Object p0) {
        return null;
    }
    default <R>R setArchiveRouteInfo(Object p0, kd.bos.form.FormShowParameter p1) {
        return null;
    }
    default <R>R setArchiveRouteInfo(kd.bos.form.IFormView p0, kd.bos.form.FormShowParameter p1) {
        return null;
    }
    default <R>R setEnable(Boolean p0, String[] p1) {
        return null;
    }
    default <R>R setVisible(Boolean p0, String[] p1) {
        return null;
    }
    default <R>R showConfirm(String p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showErrorNotification(String p0) {
        return null;
    }
    default <R>R showForm(kd.bos.list.ListShowParameter p0) {
        return null;
    }
    default <R>R showMessage(String p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showSuccessNotification(Object p0) {
        return null;
    }
    default <R>R showSuccessNotification(Object p0, int p1) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default void tabClose(kd.bos.form.control.events.TabCloseEvent evt) {
        
    }
    default void tabReOpen(kd.bos.form.control.events.TabOperationEvent tabOperationEvent) {
        
    }
    default void tabSelected(kd.bos.form.control.events.TabSelectEvent arg0) {
        
    }
}
