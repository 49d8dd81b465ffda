// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public class AbstractBillPlugIn extends kd.bos.form.plugin.AbstractFormPlugin {
    public void beforeShowEmbedForm(kd.bos.form.control.embedform.BeforeShowEmbedFormEvent event) {
        
    }
    public <R>R download(String p0) {
        return null;
    }
    public void entryRowDoubleClick(kd.bos.form.control.events.RowClickEvent arg0) {
        
    }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDataEntityType() {
        return null;
    }
    public <R>R injectArchiveRouteInfo(Object p0) {
        return null;
    }
    public <R>R injectArchiveRouteInfo(kd.bos.form.IFormView p0) {
        return null;
    }
    public boolean isSuccess() {
        return false;
    }
}
