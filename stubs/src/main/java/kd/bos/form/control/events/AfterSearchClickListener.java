// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

/**
 * All six callbacks default to empty bodies; override only those needed.
 */
public interface AfterSearchClickListener {
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void afterCreateNewData(java.util.EventObject evt) {
        
    }
    default void beforeDoOperation(kd.bos.form.events.BeforeDoOperationEventArgs args) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
}
