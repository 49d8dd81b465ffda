// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.embedform;

public interface EmbedFormListener {
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void beforeBindData(java.util.EventObject e) {
        
    }
    default void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    default void beforeShowEmbedForm(kd.bos.form.control.embedform.BeforeShowEmbedFormEvent event) {
        
    }
}
