// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin;

public class AbstractFormPlugin implements IFormPlugin, kd.bos.form.control.events.ClickListener, kd.bos.form.control.events.ItemClickListener {
    public void afterAddRow(kd.bos.entity.datamodel.events.AfterAddRowEventArgs e) {
        
    }
    public void afterBindData(java.util.EventObject e) {
        
    }
    public void afterCopyData(java.util.EventObject e) {
        
    }
    public void afterCreatNewDataForApprovalCustomEvent(Object e) {
        
    }
    public void afterCreatNewDataForCoordinateCustomEvent(Object e) {
        
    }
    public void afterCreatNewDataForHandledApprovalCustomEvent(Object e) {
        
    }
    public void afterCreateNewData(java.util.EventObject e) {
        
    }
    public void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs args) {
        
    }
    public void afterMoveEntryDown(kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs e) {
        
    }
    public void afterMoveEntryUp(kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs e) {
        
    }
    public <R>R afterSubmitCustomEvent(Object p0) {
        return null;
    }
    public void beforeBindData(java.util.EventObject e) {
        
    }
    public void beforeClick(kd.bos.form.control.events.BeforeClickEvent evt) {
        
    }
    public void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    public void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    public void beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent evt) {
        
    }
    public void beforeSubmitCustomEvent(Object e) {
        
    }
    public void click(java.util.EventObject evt) {
        
    }
    public void closedCallBack(kd.bos.form.events.ClosedCallBackEvent closedCallBackEvent) {
        
    }
    public void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    public void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    public void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    @SuppressWarnings("unchecked")
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return view == null ? null : (T) view.getControl(p0);
    }
    public void getEntityType(kd.bos.entity.datamodel.events.GetEntityTypeEventArgs e) {
        
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return view == null ? null : view.getModel();
    }
    public kd.bos.form.IPageCache getPageCache() {
        return view == null ? null : view.getPageCache();
    }
    public String getPluginName() {
        return pluginName;
    }
    public <T> T getService(Class<T> p0) {
        return null;
    }
    public kd.bos.form.IFormView getView() {
        return view;
    }
    public void initialize() {
        
    }
    public void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    public void loadCustomControlMetas(kd.bos.form.events.LoadCustomControlMetasArgs e) {
        
    }
    public void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
        
    }
    public void pageRelease(java.util.EventObject e) {
        
    }
    public void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    public void queryTreeNodeChildren(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }
    public void registerListener(java.util.EventObject e) {
        
    }
    public void setView(kd.bos.form.IFormView p0) {
        this.view = p0;
    }
    public void tabClose(kd.bos.form.control.events.TabCloseEvent evt) {
        
    }
    public void tabReOpen(kd.bos.form.control.events.TabOperationEvent tabOperationEvent) {
        
    }
    public void tabSelected(kd.bos.form.control.events.TabSelectEvent evt) {
        
    }
    public void treeNodeCheck(kd.bos.form.control.events.TreeNodeCheckEvent evt) {
        
    }
    public void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }
    public void treeNodeDoubleClick(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }

    // Stand-in state: the view the host attached (setView).
    protected kd.bos.form.IFormView view;
    /**
     * Records nothing in this stub, so click is never routed for these keys, unlike the platform,
     * where the plugin becomes the click listener of each named control; addItemClickListeners
     * below does record its toolbar keys.
     */
    public void addClickListeners(String... keys) {
    }
    public void addItemClickListeners(String... keys) {
        itemClickToolbars.addAll(java.util.Arrays.asList(keys));
    }
    public void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
    }
    public void beforeImportEntry(kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs e) {
    }
    public void initImportData(kd.bos.entity.datamodel.events.InitImportDataEventArgs e) {
    }
    public void afterImportData(kd.bos.entity.datamodel.events.ImportDataEventArgs e) {
    }
    private String pluginName;
    public void setPluginName(String p0) {
        this.pluginName = p0;
    }
    /** The toolbars whose item clicks the plugin listens to (addItemClickListeners), kept for the host stand-in. */
    private final java.util.List<String> itemClickToolbars = new java.util.ArrayList<>();
    public java.util.List<String> itemClickToolbars() {
        return itemClickToolbars;
    }
}
