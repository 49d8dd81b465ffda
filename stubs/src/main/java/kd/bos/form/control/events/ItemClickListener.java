// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void pageRelease(java.util.EventObject e) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default void tabClose(kd.bos.form.control.events.TabCloseEvent evt) {
        
    }
    default void tabReOpen(kd.bos.form.control.events.TabOperationEvent tabOperationEvent) {
        
    }
    default void tabSelected(kd.bos.form.control.events.TabSelectEvent arg0) {
        
    }
}
