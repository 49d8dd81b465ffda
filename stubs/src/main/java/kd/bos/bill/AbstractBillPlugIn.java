// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public class AbstractBillPlugIn extends kd.bos.form.plugin.AbstractFormPlugin {
    public void beforeShowEmbedForm(kd.bos.form.control.embedform.BeforeShowEmbedFormEvent event) {
        
    }
    public void entryRowDoubleClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    public <T extends kd.bos.form.control.Control> T getControl(String p0) {
        return super.getControl(p0);
    }
}
