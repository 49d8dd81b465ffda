// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface UploadListener {
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent evt) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent evt) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default void remove(kd.bos.form.control.events.UploadEvent evt) {
        
    }
    default void upload(kd.bos.form.control.events.UploadEvent evt) {
        
    }
}
