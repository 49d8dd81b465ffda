// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TipsListener {
    default void afterCreatNewDataForApprovalCustomEvent(Object e) {
        
    }
    default void afterCreatNewDataForCoordinateCustomEvent(Object e) {
        
    }
    default void afterShowTips(kd.bos.form.control.events.AfterShowTipsEvent evt) {
    }
    default void beforeShowTips(kd.bos.form.control.events.BeforeShowTipsEvent evt) {
        
    }
    default void beforeSubmitCustomEvent(Object e) {
        
    }
}
