// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.list.events;

public interface ListSelectedListener {
    default void backPressed(kd.bos.list.events.BackPressedEvent evt) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default void endSelect(kd.bos.list.events.EndSelectEvent evt) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
}
