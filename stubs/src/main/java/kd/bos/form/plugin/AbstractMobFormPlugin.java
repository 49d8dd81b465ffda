// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin;

public class AbstractMobFormPlugin extends kd.bos.form.plugin.AbstractFormPlugin {
    public <R>R add(Object p0) {
        return null;
    }
    public <R>R add(java.util.Map<String,Object> p0) {
        return null;
    }
    public <R>R add(kd.bos.form.control.EntryGrid p0) {
        return null;
    }
    public <R>R add(kd.bos.metadata.form.control.EntryFieldAp p0) {
        return null;
    }
    public <R>R add(kd.bos.metadata.form.control.FieldAp p0) {
        return null;
    }
    public <R>R addAll(java.util.List<kd.bos.form.control.Control> p0) {
        return null;
    }
    public <R>R addCustomControls(String p0) {
        return null;
    }
    public void afterBindData(java.util.EventObject e) {
        
    }
    public void afterCreateNewData(java.util.EventObject e) {
        
    }
    public <R>R batchCreateNewEntryRow(String p0, int p1) {
        return null;
    }
    public void beforeBindData(java.util.EventObject e) {
        
    }
    public <R>R clear() {
        return null;
    }
    public void click(java.util.EventObject evt) {
        
    }
    public <R>R close() {
        return null;
    }
    public void closedCallBack(kd.bos.form.events.ClosedCallBackEvent event) {
        
    }
    public <R>R createControlIndex(java.util.List<kd.bos.form.control.Control> p0) {
        return null;
    }
    public <R>R createNewEntryRow(String p0) {
        return null;
    }
    public void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    public <R>R deleteEntryData(String p0) {
        return null;
    }
    public void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    public <R>R executeClientCommand(String p0, Object[] p1) {
        return null;
    }
    public <R>R get(Object p0) {
        return null;
    }
    public <R>R get(String p0) {
        return null;
    }
    public <R>R getAlias() {
        return null;
    }
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    public void getEntityType(kd.bos.entity.datamodel.events.GetEntityTypeEventArgs e) {
        
    }
    public kd.bos.dataentity.entity.DynamicObjectCollection getEntryEntity(String p0) {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public <R>R getItems() {
        return null;
    }
    public kd.bos.lang.Lang getLang() {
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
    public <R>R getRootControl() {
        return null;
    }
    public <R>R getValue(String p0, kd.bos.algo.Row p1) {
        return null;
    }
    public kd.bos.form.IFormView getView() {
        return null;
    }
    public void initialize() {
        
    }
    public void loadCustomControlMetas(kd.bos.form.events.LoadCustomControlMetasArgs e) {
        
    }
    public void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
        
    }
    public void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
    }
    public <R>R put(String p0, Object p1) {
        return null;
    }
    public void registerListener(java.util.EventObject e) {
        
    }
    public <R>R sendFormAction(kd.bos.form.IFormView p0) {
        return null;
    }
    public <R>R setEnable(Boolean p0, String p1) {
        return null;
    }
    public <R>R setValue(Object p0, Object p1, int p2) {
        return null;
    }
    public <R>R setValue(String p0, Object p1) {
        return null;
    }
    public <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    public <R>R showErrorNotification(Object p0) {
        return null;
    }
    public <R>R showForm(kd.bos.form.MobileFormShowParameter p0) {
        return null;
    }
    public <R>R showTipNotification(Object p0) {
        return null;
    }
    public <R>R updateControlMetadata(String p0, java.util.Map<String,Object> p1) {
        return null;
    }
    public <R>R updateView() {
        return null;
    }
    public <R>R updateView(String p0) {
        return null;
    }
}
