package kd.bos.workflow.taskcenter.plugin.udlayout.entity;

public interface IApproverPageEventListener {
    default void afterCreatNewDataForApprovalCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent e) {
        
    }
    default void afterCreatNewDataForCoordinateCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForCoordinateCustomEvent e) {
        
    }
    default void afterCreatNewDataForHandledApprovalCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForHandledCustomEvent e) {
        
    }
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default void beforeSubmitCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.BeforeSubmitCustomEvent e) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default void customEvent(kd.bos.form.events.CustomEventArgs e) {
        
    }
    default void initialize() {
        
    }
    default void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
}
