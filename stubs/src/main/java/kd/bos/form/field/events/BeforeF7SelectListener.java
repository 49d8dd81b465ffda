// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {
    default <R>R add(kd.bos.orm.query.QFilter p0) {
        return null;
    }
    default <R>R addClickListeners(String p0) {
        return null;
    }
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
    default <R>R batchCreateNewEntryRow(String p0, int p1) {
        return null;
    }
    default <R>R batchOptionMsg(String p0, String p1) {
        return null;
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
    default <R>R close() {
        return null;
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent e) {
        
    }
    default <R>R createNewEntryRow(String p0) {
        return null;
    }
    default <R>R deleteEntryData(String p0) {
        return null;
    }
    default <R>R deleteEntryRows(String p0, int[] p1) {
        return null;
    }
    default void entryGridBindData(kd.bos.form.control.events.EntryGridBindDataEvent e) {
        
    }
    default void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    default <R>R get(Object p0) {
        return null;
    }
    default <R>R get(int p0) {
        return null;
    }
    default <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    default int getEntryRowCount(String p0) {
        return 0;
    }
    default <R>R getEntryRowEntity(String p0, int p1) {
        return null;
    }
    default <R>R getFocusNodeId() {
        return null;
    }
    default <R>R getFocusRow() {
        return null;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default <R>R getJurisdictionalOrgByEntity(String p0, Object p1) {
        return null;
    }
    default kd.bos.lang.Lang getLang() {
        return null;
    }
    default kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    default kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    default kd.bos.form.IFormView getParentView() {
        return null;
    }
    default kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return null;
    }
    default <R>R getSuccessPkIds() {
        return null;
    }
    default String getUserId() {
        return null;
    }
    default <R>R getValue(String p0) {
        return null;
    }
    default <R>R getValue(String p0, int p1) {
        return null;
    }
    default kd.bos.form.IFormView getView() {
        return null;
    }
    default void initImportData(kd.bos.entity.datamodel.events.InitImportDataEventArgs e) {
        
    }
    default boolean isSuccess() {
        return false;
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default <R>R name() {
        return null;
    }
    default <R>R notSelectRow() {
        return null;
    }
    default <R>R openUrl(String p0) {
        return null;
    }
    default void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default <R>R put(String p0, String p1) {
        return null;
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R remove(String p0) {
        return null;
    }
    default <R>R returnDataToParent(Object p0) {
        return null;
    }
    default <R>R setDataChanged(boolean p0) {
        return null;
    }
    default <R>R setEnable(Boolean p0, String p1, String p2, String p3, String p4, String p5) {
        return null;
    }
    default <R>R setEnable(Object p0, Object p1) {
        return null;
    }
    default <R>R setEnable(Object p0, Object p1, Object p2) {
        return null;
    }
    default <R>R setValue(String p0, Object p1) {
        return null;
    }
    default <R>R setValue(String p0, Object p1, int p2) {
        return null;
    }
    default <R>R setVariableValue(String p0, String p1) {
        return null;
    }
    default <R>R setVisible(Boolean p0, String p1, String p2) {
        return null;
    }
    default <R>R setVisible(Object p0, Object p1) {
        return null;
    }
    default <R>R showErrorNotification(Object p0) {
        return null;
    }
    default <R>R showForm(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0, int p1) {
        return null;
    }
}
