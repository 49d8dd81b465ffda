// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public interface HyperLinkClickListener {
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default <R>R batchCreateNewEntryRow(String p0, int p1) {
        return null;
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
    }
    default void buildTreeListFilter(kd.bos.list.events.BuildTreeListFilterEvent treeListFilterEvent) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default <R>R close() {
        return null;
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent closedCallBackEvent) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    default <R>R deleteEntryData(String p0) {
        return null;
    }
    default void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    default void filterContainerSearchClick(kd.bos.form.events.FilterContainerSearchClickArgs args) {
        
    }
    default <R>R get(String p0) {
        return null;
    }
    default <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    default long getCurrUserId() {
        return 0;
    }
    default kd.bos.dataentity.entity.DynamicObjectCollection getEntryEntity(String p0) {
        return null;
    }
    default <R>R getEntryPageSize() {
        return null;
    }
    default <R>R getEntryRowEntity(String p0, int p1) {
        return null;
    }
    default kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    default kd.bos.lang.Lang getLang() {
        return null;
    }
    default kd.bos.entity.datamodel.IDataModel getModel() {
        return null;
    }
    default kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return null;
    }
    default String getString(String p0) {
        return null;
    }
    default <R>R getTime() {
        return null;
    }
    default <R>R getValue(String p0) {
        return null;
    }
    default <R>R getValue(String p0, int p1) {
        return null;
    }
    default void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent hyperLinkClickEvent) {
        
    }
    default void initialize() {
        
    }
    default void initializeTree(java.util.EventObject e) {
        
    }
    default <R>R injectArchiveRouteInfo(Object p0) {
        return null;
    }
    default <R>R injectArchiveRouteInfo(kd.bos.form.IFormView p0) {
        return null;
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void listboxClick(kd.bos.form.control.events.ListboxEvent event) {
        
    }
    default void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default <R>R put(String p0, Object p1) {
        return null;
    }
    default <R>R put(java.util.Map<String,String> p0) {
        return null;
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default <R>R remove(String p0) {
        return null;
    }
    default <R>R returnDataToParent(String p0) {
        return null;
    }
    default <R>R sendFormAction(kd.bos.form.IFormView p0) {
        return null;
    }
    default <R>R setArchiveRouteInfo(Object p0, kd.bos.form.FormShowParameter p1) {
        return null;
    }
    default <R>R setArchiveRouteInfo(kd.bos.form.IFormView p0, kd.bos.form.FormShowParameter p1) {
        return null;
    }
    default <R>R setEnable(Boolean p0, String[] p1) {
        return null;
    }
    default void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    default <R>R setLoadMultiLang(boolean p0) {
        return null;
    }
    default <R>R setValue(String p0, Object p1, int p2) {
        return null;
    }
    default <R>R setValue(String p0, String p1) {
        return null;
    }
    default <R>R setVisible(Boolean p0, String[] p1) {
        return null;
    }
    default <R>R showConfirm(Object p0, Object p1, kd.bos.form.ConfirmCallBackListener p2) {
        return null;
    }
    default <R>R showErrorNotification(Object p0) {
        return null;
    }
    default <R>R showForm(Object p0) {
        return null;
    }
    default <R>R showSuccessNotification(Object p0) {
        return null;
    }
    default <R>R showSuccessNotification(Object p0, int p1) {
        return null;
    }
    default <R>R showTipNotification(Object p0) {
        return null;
    }
    default <R>R showTipNotification(Object p0, int p1) {
        return null;
    }
    default <R>R toLowerCase() {
        return null;
    }
    default void treeNodeClick(kd.bos.form.control.events.TreeNodeEvent evt) {
        
    }
    default <R>R trim() {
        return null;
    }
    default <R>R updateView(String p0) {
        return null;
    }
}
