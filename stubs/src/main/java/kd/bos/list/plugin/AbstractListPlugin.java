// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.plugin;

public class AbstractListPlugin extends kd.bos.form.plugin.AbstractFormPlugin implements kd.bos.form.field.events.BeforeFilterF7SelectListener {
    public void beforeCreateListColumns(kd.bos.form.events.BeforeCreateListColumnsArgs args) {
        
    }
    public void beforeCreateListDataProvider(kd.bos.form.events.BeforeCreateListDataProviderArgs args) {
        
    }
    public void beforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent evt) {
        
    }
    public void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
    }
    public void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs args) {
        
    }
    public void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent event) {
        
    }
    public void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    public void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    public void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
        
    }
    public void setEnableCustomSum(kd.bos.list.events.EnableCustomSumEvent args) {
        
    }
    public void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    public void listColumnCompareTypesSet(kd.bos.form.events.ListColumnCompareTypesSetEvent p0) {
    }
    public void filterContainerBeforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent args) {
    }
    public void beforePackageData(kd.bos.entity.datamodel.events.BeforePackageDataEvent e) {
    }
    /** The rows ticked in the list (none when the view is not a list). */
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        kd.bos.form.IFormView view = getView();
        kd.bos.entity.datamodel.ListSelectedRowCollection rows = view instanceof kd.bos.list.IListView ? ((kd.bos.list.IListView) view).getSelectedRows() : null;
        return rows != null ? rows : new kd.bos.entity.datamodel.ListSelectedRowCollection();
    }
    public void billClosedCallBack(kd.bos.list.events.BillClosedCallBackEvent e) {
    }
}
