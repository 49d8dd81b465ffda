package kd.bos.workflow.design.plugin.operation;

public interface IWfOperationPlugin {
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent evt) {
        
    }
    default <R>R get(String p0) {
        return null;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default kd.bos.form.IFormView getParentView() {
        return null;
    }
    default <R>R getValue(String p0) {
        return null;
    }
    default kd.bos.form.IFormView getView(String p0) {
        return null;
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default <R>R put(String p0, Object p1) {
        return null;
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R remove(String p0) {
        return null;
    }
    default java.util.Map<String, Object> returnData() {
        return null;
    }
    default <R>R setLoadMultiLang(boolean p0) {
        return null;
    }
    default <R>R setValue(String p0, Object p1) {
        return null;
    }
    default <R>R setVisible(boolean p0, String p1) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
}
