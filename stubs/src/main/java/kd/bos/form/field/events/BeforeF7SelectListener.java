// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    default void afterAddRow(kd.bos.entity.datamodel.events.AfterAddRowEventArgs e) {
        
    }
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default void afterDoOperation(kd.bos.form.events.AfterDoOperationEventArgs args) {
        
    }
    default void afterImportData(kd.bos.entity.datamodel.events.ImportDataEventArgs e) {
        
    }
    default void afterMoveEntryDown(kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs e) {
        
    }
    default void afterMoveEntryUp(kd.bos.entity.datamodel.events.AfterMoveEntryEventArgs e) {
        
    }
    default void beforeBindData(java.util.EventObject e) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    default void beforeF7Select(kd.bos.form.field.events.BeforeF7SelectEvent beforeF7SelectEvent) {
        
    }
    default void beforeImportEntry(kd.bos.entity.datamodel.events.BeforeImportEntryEventArgs e) {
        
    }
    default void beforeQuickAddNew(kd.bos.form.field.events.BeforeQuickAddNewEvent evt) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent e) {
        
    }
    default void entryGridBindData(kd.bos.form.control.events.EntryGridBindDataEvent e) {
        
    }
    default void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    default void initImportData(kd.bos.entity.datamodel.events.InitImportDataEventArgs e) {
        
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
}
