// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface RowClickEventListener {
    default void afterCreatNewDataForApprovalCustomEvent(Object e) {
        
    }
    default void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    default void entryRowDoubleClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
}
