// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.plugin;

public class AbstractListPlugin extends kd.bos.form.plugin.AbstractFormPlugin {
    public <R>R anyMatch(java.util.function.Consumer<Object> p0) {
        return null;
    }
    public <R>R batchOptionMsg(String p0) {
        return null;
    }
    public <R>R batchOptionMsg(String p0, int p1, int p2, String p3) {
        return null;
    }
    public <R>R batchOptionMsg(String p0, java.util.ArrayList<Long> p1, java.util.ArrayList<String> p2) {
        return null;
    }
    public void beforeCreateListColumns(kd.bos.form.events.BeforeCreateListColumnsArgs args) {
        
    }
    public void beforeCreateListDataProvider(kd.bos.form.events.BeforeCreateListDataProviderArgs args) {
        
    }
    public void beforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent evt) {
        
    }
    public void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
        
    }
    public <R>R download(String p0) {
        return null;
    }
    public void filterContainerInit(kd.bos.form.events.FilterContainerInitArgs args) {
        
    }
    public <R>R getBillParameter() {
        return null;
    }
    public boolean getBoolean(String p0) {
        return false;
    }
    public <R>R getCode() {
        return null;
    }
    public <R>R getData() {
        return null;
    }
    public <R>R getFocusField() {
        return null;
    }
    public <R>R getJurisdictionalAppOfCurrentUser() {
        return null;
    }
    public <R>R getJurisdictionalOrgOfCurrentUser() {
        return null;
    }
    public <R>R getNumber() {
        return null;
    }
    public <R>R getPrimaryKeyValue() {
        return null;
    }
    public <R>R getPrimaryKeyValues() {
        return null;
    }
    public String getString(String p0) {
        return null;
    }
    public <R>R getSuccessPkIds() {
        return null;
    }
    public <R>R getTime() {
        return null;
    }
    public void hyperLinkClick(kd.bos.form.events.HyperLinkClickEvent event) {
        
    }
    public <R>R injectArchiveRouteInfo(Object p0) {
        return null;
    }
    public <R>R injectArchiveRouteInfo(kd.bos.form.IFormView p0) {
        return null;
    }
    public <R>R injectSeparateStorageKey(Object p0, String p1, Long p2) {
        return null;
    }
    public <R>R injectSeparateStorageKey(kd.bos.form.IFormView p0, String p1, Long p2) {
        return null;
    }
    public <R>R invokeOperation(String p0) {
        return null;
    }
    public boolean isArchiveDBInView(Object p0) {
        return false;
    }
    public boolean isArchiveDBInView(kd.bos.form.IFormView p0) {
        return false;
    }
    public boolean isSuccess() {
        return false;
    }
    public void listRowClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    public void listRowDoubleClick(kd.bos.list.events.ListRowClickEvent evt) {
        
    }
    public <R>R map(Object p0) {
        return null;
    }
    public <R>R map(java.util.function.Consumer<Object> p0) {
        return null;
    }
    public void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
        
    }
    public void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs args) {
        
    }
    public <R>R putSeparateStorageKeyPksMapInPageCache(kd.bos.form.IFormView p0, kd.bos.dataentity.entity.DynamicObjectCollection p1) {
        return null;
    }
    public <R>R refreshTreeView() {
        return null;
    }
    public <R>R selectMultiRow(Integer p0) {
        return null;
    }
    public <R>R selectMultiRow(Object p0) {
        return null;
    }
    public <R>R selectMultiRow(int p0) {
        return null;
    }
    public <R>R setArchiveRouteInfo(Object p0, kd.bos.form.FormShowParameter p1) {
        return null;
    }
    public <R>R setArchiveRouteInfo(kd.bos.form.IFormView p0, kd.bos.form.FormShowParameter p1) {
        return null;
    }
    public void setEnableCustomSum(kd.bos.list.events.EnableCustomSumEvent args) {
        
    }
    public void setFilter(kd.bos.form.events.SetFilterEvent e) {
        
    }
    public <R>R setSeparateStorageKey(kd.bos.form.FormShowParameter p0) {
        return null;
    }
    public int size() {
        return 0;
    }
    public <R>R stream() {
        return null;
    }
    public <R>R toArray() {
        return null;
    }
    public void filterContainerBeforeF7Select(kd.bos.form.field.events.BeforeFilterF7SelectEvent args) {
    }
    public void beforePackageData(kd.bos.entity.datamodel.events.BeforePackageDataEvent e) {
    }
}
