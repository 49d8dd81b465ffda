// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void afterCreatNewDataForApprovalCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent e) {
        
    }
    default void afterCreateNewData(java.util.EventObject eo) {
        
    }
    default void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs evt) {
        
    }
    default void afterImportData(kd.bos.entity.datamodel.events.ImportDataEventArgs e) {
        
    }
    default void afterMoveEntryDown(kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs e) {
        
    }
    default void afterMoveEntryUp(kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs e) {
        
    }
    default void afterShowTips(kd.bos.form.control.events.AfterShowTipsEvent event) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void beforeCreateListColumns(kd.bos.form.events.BeforeCreateListColumnsArgs args) {
        
    }
    default void beforeCreateListDataProvider(kd.bos.form.events.BeforeCreateListDataProviderArgs args) {
        
    }
    default void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    default void beforeF7Select(kd.bos.form.field.events.BeforeF7SelectEvent beforeF7SelectEvent) {
        
    }
    default void beforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent evt) {
        
    }
    default void beforeImportEntry(kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs e) {
        
    }
    default void beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent evt) {
        
    }
    default void beforeShowTips(kd.bos.form.control.events.BeforeShowTipsEvent evt) {
        
    }
    default void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    default void entryGridBindData(kd.bos.form.control.events.EntryGridBindDataEvent e) {
        
    }
    default void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    default void entryRowDoubleClick(kd.bos.form.control.events.RowClickEvent arg0) {
        
    }
    default void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs args) {
        
    }
    default void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent evt) {
        
    }
    default void initImportData(kd.bos.entity.datamodel.events.InitImportDataEventArgs e) {
        
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
        
    }
    default void onProgress(kd.bos.form.control.events.ProgressEvent arg0) {
        
    }
    default void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    default void signCallback(kd.bos.form.SignCallbackEvent evt) {
        
    }
    default void tabSelected(kd.bos.form.control.events.TabSelectEvent evt) {
        
    }
}
