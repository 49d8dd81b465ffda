// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin;

public interface IMobFormPlugin {
    default void afterCreateNewData(java.util.EventObject evt) {
        
    }
    default void afterMobilePageClose(java.util.EventObject e) {
        
    }
    default void afterShowTips(kd.bos.form.control.events.AfterShowTipsEvent evt) {
        
    }
    default void beforeShowTips(kd.bos.form.control.events.BeforeShowTipsEvent evt) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void clientCallBack(kd.bos.form.events.ClientCallBackEvent e) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    default <R>R get(String p0) {
        return null;
    }
    default <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default kd.bos.lang.Lang getLang() {
        return null;
    }
    default String getUserId() {
        return null;
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void locate(kd.bos.bill.events.LocateEvent evt) {
        
    }
    default void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
        
    }
    default void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default <R>R put(String p0, String p1) {
        return null;
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    default <R>R showConfirm(Object p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showMessage(String p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showSuccessNotification(String p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default void tabSelected(kd.bos.form.control.events.TabSelectEvent evt) {
        
    }
    default <R>R updateControlMetadata(String p0, java.util.Map<String,Object> p1) {
        return null;
    }
    default <R>R updateView(String p0) {
        return null;
    }
    default void uploadFile(java.util.EventObject evt) {
        
    }
}
