// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.events;

public interface ListColumnCompareTypesSetListener {
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void beforeCreateListColumns(kd.bos.form.events.BeforeCreateListColumnsArgs args) {
        
    }
    default void beforeCreateListDataProvider(kd.bos.form.events.BeforeCreateListDataProviderArgs args) {
        
    }
    default void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    default void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
    }
    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    default void listColumnCompareTypesSet(kd.bos.form.events.ListColumnCompareTypesSetEvent args) {
        
    }
    default void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    default void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default void setEnableCustomSum(kd.bos.list.events.EnableCustomSumEvent args) {
        
    }
    default void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
}
