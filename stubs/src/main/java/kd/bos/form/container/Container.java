// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.container;

public class Container extends kd.bos.form.control.Control {
    public <R>R addControls(java.util.List<java.util.Map<String,Object>> p0) {
        return null;
    }
    public void bindData(kd.bos.form.BindingContext bctx) {
        
    }
    public void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    public boolean contains(String p0) {
        return false;
    }
    public String getAccountId() {
        return null;
    }
    public <R>R getCompareTypesByArgs(Object p0, String p1, Object p2) {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    /**
     * A new empty list on every call, unlike the platform, which gives the container's child
     * controls.
     */
    public java.util.List<kd.bos.form.control.Control> getItems() {
        return new java.util.ArrayList<>();
    }
    public String getKey() {
        return super.getKey();
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return super.getModel();
    }
    public kd.bos.form.IFormView getParentView() {
        return null;
    }
    public <R>R getPropertyType() {
        return null;
    }
    public <R>R getValue(kd.bos.dataentity.entity.DynamicObject p0) {
        return null;
    }
    public <R>R invokeControlMethod(Object p0, String p1, Object[] p2) {
        return null;
    }
    public <R>R invokeControlMethod(String p0, String p1, Object[] p2) {
        return null;
    }
    public <R>R setCollapse(boolean p0) {
        return null;
    }
    public <R>R showForm(Object p0) {
        return null;
    }
    public <R>R showForm(kd.bos.list.ListShowParameter p0) {
        return null;
    }
    public <R>R showSuccessNotification(Object p0, int p1) {
        return null;
    }
    public <R>R showTipNotification(Object p0) {
        return null;
    }
    public <R>R showTipNotification(Object p0, int p1) {
        return null;
    }
    public <T>T getService(Class<T> p0) {
        return super.getService(p0);
    }
    private final java.util.List<kd.bos.form.control.Control> items = new java.util.ArrayList<>();
}
