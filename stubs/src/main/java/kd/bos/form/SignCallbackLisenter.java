// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form;

public interface SignCallbackLisenter {
    default void afterCreatNewDataForApprovalCustomEvent(Object e) {
        
    }
    default void afterCreatNewDataForCoordinateCustomEvent(Object e) {
        
    }
    default void afterCreatNewDataForHandledApprovalCustomEvent(Object e) {
        
    }
    default void beforeSubmitCustomEvent(Object e) {
        
    }
    default void signCallback(kd.bos.form.SignCallbackEvent evt) {
    }
}
