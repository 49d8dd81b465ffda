// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TipsListener {
    default void afterCreatNewDataForApprovalCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent e) {
        
    }
    default void afterCreatNewDataForCoordinateCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForCoordinateCustomEvent e) {
        
    }
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default void afterShowTips(kd.bos.form.control.events.AfterShowTipsEvent evt) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void beforeShowTips(kd.bos.form.control.events.BeforeShowTipsEvent evt) {
        
    }
    default void beforeSubmitCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.BeforeSubmitCustomEvent e) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent evt) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void onProgress(kd.bos.form.control.events.ProgressEvent event) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default void signCallback(kd.bos.form.SignCallbackEvent evt) {
        
    }
    default void tabSelected(kd.bos.form.control.events.TabSelectEvent tabSelectEvent) {
        
    }
}
