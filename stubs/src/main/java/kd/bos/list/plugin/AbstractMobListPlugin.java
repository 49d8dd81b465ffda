// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.plugin;

public class AbstractMobListPlugin {
    public void backPressed(kd.bos.list.events.BackPressedEvent evt) {
        
    }
    public void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    public void click(java.util.EventObject evt) {
        
    }
    public <R>R close() {
        return null;
    }
    public void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    public void endSelect(kd.bos.list.events.EndSelectEvent arg0) {
        
    }
    public <R>R get(String p0) {
        return null;
    }
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return null;
    }
    public kd.bos.form.FormShowParameter getFormShowParameter() {
        return null;
    }
    public kd.bos.form.IPageCache getPageCache() {
        return null;
    }
    public kd.bos.form.IFormView getParentView() {
        return null;
    }
    public kd.bos.form.IFormView getView() {
        return null;
    }
    public <R>R put(String p0, String p1) {
        return null;
    }
    public void registerListener(java.util.EventObject e) {
        
    }
    public <R>R returnDataToParent(kd.bos.entity.datamodel.ListSelectedRowCollection p0) {
        return null;
    }
    public <R>R setReturnData(kd.bos.entity.datamodel.ListSelectedRowCollection p0) {
        return null;
    }
    public void addClickListeners(String... p0) {
    }
}
