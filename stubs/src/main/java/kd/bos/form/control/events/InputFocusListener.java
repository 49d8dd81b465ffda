// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface InputFocusListener {
    default void beforeClick(kd.bos.form.control.events.BeforeClickEvent evt) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default <R>R coordinateFailedStr(String p0) {
        return null;
    }
    default <R>R get(String p0) {
        return null;
    }
    default String getPageId() {
        return null;
    }
    default String getUserId() {
        return null;
    }
    default <R>R getValue(String p0) {
        return null;
    }
    default kd.bos.form.IFormView getView(String p0) {
        return null;
    }
    default void initialize() {
        
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default <R>R put(String p0, Object p1) {
        return null;
    }
    default <R>R put(java.util.Map<String,String> p0) {
        return null;
    }
    default <R>R remove(String p0) {
        return null;
    }
    default <R>R sendFormAction(kd.bos.form.IFormView p0) {
        return null;
    }
    default <R>R setArchiveRouteInfo(Object p0, kd.bos.form.FormShowParameter p1) {
        return null;
    }
    default <R>R setArchiveRouteInfo(kd.bos.form.IFormView p0, kd.bos.form.FormShowParameter p1) {
        return null;
    }
    default <R>R setValue(String p0, Object p1) {
        return null;
    }
    default <R>R setVisible(Boolean p0, Object p1) {
        return null;
    }
    default <R>R setVisible(Boolean p0, String p1, String p2) {
        return null;
    }
    default <R>R setVisible(Boolean p0, String p1, String p2, String p3, String p4) {
        return null;
    }
    default <R>R setVisible(Boolean p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7) {
        return null;
    }
    default <R>R setVisible(boolean p0, String p1, String p2, String p3) {
        return null;
    }
    default <R>R showErrorNotification(Object p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default <R>R taskCoordinateReply(Long p0, kd.bos.dataentity.entity.ILocaleString p1, String p2, java.util.Map<String,Object> p3, String p4) {
        return null;
    }
}
