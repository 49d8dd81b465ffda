// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public class AbstractBillPlugIn extends kd.bos.form.plugin.AbstractFormPlugin {
    public void afterBindData(java.util.EventObject e) {
        
    }
    public void afterCreateNewData(java.util.EventObject evt) {
        
    }
    public void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs args) {
        
    }
    public void beforeBindData(java.util.EventObject e) {
        
    }
    public void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    public void beforeShowEmbedForm(kd.bos.form.control.embedform.BeforeShowEmbedFormEvent event) {
        
    }
    public void click(java.util.EventObject evt) {
        
    }
    public <R>R close() {
        return null;
    }
    public void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    public <R>R download(String p0) {
        return null;
    }
    public void entryRowClick(kd.bos.form.control.events.RowClickEvent arg0) {
        
    }
    public void entryRowDoubleClick(kd.bos.form.control.events.RowClickEvent arg0) {
        
    }
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    public kd.bos.dataentity.entity.DynamicObject getDataEntity() {
        return null;
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDataEntityType() {
        return null;
    }
    public <R>R getFocusRow() {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public String getLocaleValue() {
        return null;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    public <R>R getName() {
        return null;
    }
    public kd.bos.form.IPageCache getPageCache() {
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
    public void initialize() {
        
    }
    public <R>R injectArchiveRouteInfo(Object p0) {
        return null;
    }
    public <R>R injectArchiveRouteInfo(kd.bos.form.IFormView p0) {
        return null;
    }
    public boolean isSuccess() {
        return false;
    }
    public <R>R notSelectRow() {
        return null;
    }
    public void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    public <R>R put(String p0, Object p1) {
        return null;
    }
    public void registerListener(java.util.EventObject e) {
        
    }
    public <R>R returnDataToParent(Object p0) {
        return null;
    }
    public <R>R setDataChanged(boolean p0) {
        return null;
    }
    public <R>R setValue(String p0, Object p1) {
        return null;
    }
    public <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    public <R>R showForm(Object p0) {
        return null;
    }
    public <R>R showTipNotification(Object p0) {
        return null;
    }
    public <R>R updateControlMetadata(String p0, Object p1) {
        return null;
    }
    public <R>R updateView() {
        return null;
    }
}
