package kd.bos.workflow.design.plugin;

public interface ISupportDesignerModelChange {
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent evt) {
        
    }
    default <R>R createNewEntryRow(String p0) {
        return null;
    }
    default <R>R debug(String p0) {
        return null;
    }
    default <R>R deleteEntryRow(String p0, Object p1) {
        return null;
    }
    default void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    default <R>R get(String p0) {
        return null;
    }
    default kd.bos.dataentity.entity.DynamicObjectCollection getEntryEntity(String p0) {
        return null;
    }
    default <R>R getEntryRowEntity(String p0, int p1) {
        return null;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default kd.bos.lang.Lang getLang() {
        return null;
    }
    default java.util.List<java.util.Map<String, Object>> getListPropertyValue(String nodeId, String property) {
        return null;
    }
    default String getLocaleValue() {
        return null;
    }
    default kd.bos.workflow.api.constants.ProcessType getProcessType() {
        return null;
    }
    default <R>R getService(Class<kd.bos.form.IClientViewProxy> p0) {
        return null;
    }
    default <R>R getTime() {
        return null;
    }
    default String getType() {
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
    default <R>R name() {
        return null;
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default <R>R put(String p0, Object p1) {
        return null;
    }
    default <R>R put(java.util.Map<String,String> p0) {
        return null;
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R remove(String p0) {
        return null;
    }
    default <R>R sendFormAction(kd.bos.form.IFormView p0) {
        return null;
    }
    default <R>R setEnable(Boolean p0, String[] p1) {
        return null;
    }
    default void setObjectProperty(String nodeId, String property, Object value) {
        
    }
    default <R>R setStatus(String p0) {
        return null;
    }
    default <R>R setValue(String p0, Object p1) {
        return null;
    }
    default <R>R setValue(String p0, Object p1, Object p2) {
        return null;
    }
    default <R>R setVisible(Object p0, String[] p1) {
        return null;
    }
    default <R>R showConfirm(Object p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showErrorNotification(Object p0) {
        return null;
    }
    default <R>R showForm(Object p0) {
        return null;
    }
    default <R>R showMessage(String p0) {
        return null;
    }
    default <R>R showSuccessNotification(Object p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default <R>R updateControlMetadata(String p0, java.util.Map<String,Object> p1) {
        return null;
    }
}
