// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.plugin;

public class AbstractFormPlugin implements kd.bos.form.plugin.IFormPlugin {
    private kd.bos.form.IFormView view;
    private String pluginName;
    public void setView(kd.bos.form.IFormView p0) {
        this.view = p0;
    }
    public kd.bos.form.IFormView getView() {
        return view;
    }
    public kd.bos.entity.datamodel.IDataModel getModel() {
        return view == null ? null : view.getModel();
    }
    public kd.bos.form.IPageCache getPageCache() {
        return view == null ? null : view.getPageCache();
    }
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return view == null ? null : view.getControl(p0);
    }
    public void addClickListeners(String... p0) {
    }
    public void addItemClickListeners(String... p0) {
    }
    public String getPluginName() {
        return pluginName;
    }
    public void setPluginName(String p0) {
        this.pluginName = p0;
    }
    public void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
    }
    public void afterAddRow(kd.bos.entity.datamodel.events.AfterAddRowEventArgs e) {
        
    }
    public void afterBindData(java.util.EventObject e) {
        
    }
    public void afterCopyData(java.util.EventObject e) {
        
    }
    public void afterCreatNewDataForApprovalCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent e) {
        
    }
    public void afterCreatNewDataForCoordinateCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForCoordinateCustomEvent e) {
        
    }
    public void afterCreatNewDataForHandledApprovalCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForHandledCustomEvent e) {
        
    }
    public void afterCreateNewData(java.util.EventObject e) {
        
    }
    public void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs args) {
        
    }
    public void afterMoveEntryDown(kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs e) {
        
    }
    public void afterMoveEntryUp(kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs e) {
        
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
    public void beforeSubmitCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.BeforeSubmitCustomEvent e) {
        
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
    public void getEntityType(kd.bos.entity.datamodel.events.GetEntityTypeEventArgs e) {
        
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
    public void tabClose(kd.bos.form.control.events.TabCloseEvent evt) {
        
    }
    public void tabReOpen(kd.bos.form.control.events.TabOperationEvent tabOperationEvent) {
        
    }
    public void tabSelected(kd.bos.form.control.events.TabSelectEvent arg0) {
        
    }
    public void treeNodeCheck(kd.bos.form.control.events.TreeNodeCheckEvent evt) {
        
    }
    public void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }
    public void treeNodeDoubleClick(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }
}
