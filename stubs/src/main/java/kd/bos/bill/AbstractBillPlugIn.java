// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.bill;

public class AbstractBillPlugIn extends kd.bos.form.plugin.AbstractFormPlugin {
    public void beforeShowEmbedForm(kd.bos.form.control.embedform.BeforeShowEmbedFormEvent event) {
        
    }
    public void entryRowDoubleClick(kd.bos.form.control.events.RowClickEvent arg0) {
        
    }
}
