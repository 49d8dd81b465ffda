// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.base;

public class AbstractBasePlugIn {
    public <R>R add(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    public void afterBindData(java.util.EventObject e) {
        
    }
    public void afterCreateNewData(java.util.EventObject e) {
        
    }
    public void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs args) {
        
    }
    public void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    public void beforeF7Select(kd.bos.form.field.events.BeforeF7SelectEvent beforeF7SelectEvent) {
        
    }
    public <R>R beginInit() {
        return null;
    }
    public void click(java.util.EventObject evt) {
        
    }
    public void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    public <R>R deleteEntryData(String p0) {
        return null;
    }
    public <R>R deleteEntryRows(String p0, int[] p1) {
        return null;
    }
    public <R>R endInit() {
        return null;
    }
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObject getDataEntity() {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObject getDataEntity(boolean p0) {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection getEntryEntity(String p0) {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public kd.bos.lang.Lang getLang() {
        return null;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    public kd.bos.form.IFormView getParentView() {
        return null;
    }
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return null;
    }
    public <R>R getValue(String p0) {
        return null;
    }
    public <R>R getValue(String p0, int p1) {
        return null;
    }
    public kd.bos.form.IFormView getView() {
        return null;
    }
    public boolean isSuccess() {
        return false;
    }
    public void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    public <R>R name() {
        return null;
    }
    public <R>R notSelectRow() {
        return null;
    }
    public <R>R or(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    public void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    public void registerListener(java.util.EventObject e) {
        
    }
    public <R>R setDataChanged(boolean p0) {
        return null;
    }
    public <R>R setEnable(boolean p0, String[] p1) {
        return null;
    }
    public <R>R setStatus(String p0) {
        return null;
    }
    public <R>R setValue(String p0, Object p1) {
        return null;
    }
    public <R>R setVisible(Boolean p0, String[] p1) {
        return null;
    }
    public <R>R showErrorNotification(Object p0) {
        return null;
    }
    public <R>R showForm(Object p0) {
        return null;
    }
    public <R>R showMessage(Object p0) {
        return null;
    }
    public <R>R showSuccessNotification(Object p0) {
        return null;
    }
    public <R>R showTipNotification(Object p0) {
        return null;
    }
    public <R>R updateView(String p0) {
        return null;
    }
}
