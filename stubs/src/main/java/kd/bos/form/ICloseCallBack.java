// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public interface ICloseCallBack {
    default void bindData(kd.bos.form.BindingContext bctx) {
        
    }
    default void click(java.util.EventObject e) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent closedCallBackEvent) {
        
    }
    default <R>R equalsIgnoreCase(Object p0) {
        return null;
    }
    default <R>R get(String p0) {
        return null;
    }
    default String getAccountId() {
        return null;
    }
    default kd.bos.dataentity.entity.DynamicObjectCollection getEntryEntity(String p0) {
        return null;
    }
    default <R>R getFullFieldName() {
        return null;
    }
    default String getKey() {
        return null;
    }
    default String getLocaleValue() {
        return null;
    }
    default kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    default <R>R getName() {
        return null;
    }
    default <R>R getService(Class<kd.bos.form.IPageCache> p0) {
        return null;
    }
    default <R>R invokeControlMethod(Object p0, String p1, Object[] p2) {
        return null;
    }
    default boolean isEmpty() {
        return false;
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R showErrorNotification(String p0) {
        return null;
    }
    default <R>R showForm(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    default int size() {
        return 0;
    }
}
