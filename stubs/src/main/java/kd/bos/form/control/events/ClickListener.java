// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface ClickListener {
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void afterCreateNewData(java.util.EventObject evt) {
        
    }
    default void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs evtArgs) {
        
    }
    default void backPressed(kd.bos.list.events.BackPressedEvent evt) {
        
    }
    default void beforeBindData(java.util.EventObject e) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void beforeCreateListDataProvider(kd.bos.form.events.BeforeCreateListDataProviderArgs args) {
        
    }
    default void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    default void beforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent evt) {
        
    }
    default void beforeItemClick(kd.bos.form.control.events.BeforeItemClickEvent evt) {
        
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
    default void endSelect(kd.bos.list.events.EndSelectEvent arg0) {
        
    }
    default void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    default void entryRowDoubleClick(kd.bos.form.control.events.RowClickEvent arg0) {
        
    }
    default void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs args) {
        
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
}
