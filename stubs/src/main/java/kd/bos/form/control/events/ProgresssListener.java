// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface ProgresssListener {
    default void afterCreatNewDataForApprovalCustomEvent(Object afterCreatNewDataCustomEvent) {
        
    }
    default void afterCreatNewDataForCoordinateCustomEvent(Object afterCreatNewDataCustomEvent) {
        
    }
    default void afterCreatNewDataForHandledApprovalCustomEvent(Object e) {
        
    }
    default void onProgress(kd.bos.form.control.events.ProgressEvent evt) {
        
    }
}
