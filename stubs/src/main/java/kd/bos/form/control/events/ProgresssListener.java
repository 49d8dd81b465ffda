// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface ProgresssListener {
    default void afterCreatNewDataForApprovalCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent afterCreatNewDataCustomEvent) {
        
    }
    default void afterCreatNewDataForCoordinateCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForCoordinateCustomEvent afterCreatNewDataCustomEvent) {
        
    }
    default void afterCreatNewDataForHandledApprovalCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForHandledCustomEvent e) {
        
    }
    default void afterCreateNewData(java.util.EventObject evt) {
        
    }
    default void afterShowTips(kd.bos.form.control.events.AfterShowTipsEvent event) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void beforeShowTips(kd.bos.form.control.events.BeforeShowTipsEvent evt) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent e) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
        
    }
    default void onProgress(kd.bos.form.control.events.ProgressEvent evt) {
        
    }
    default void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs e) {
        
    }
    default void registerListener(java.util.EventObject evt) {
        
    }
    default void tabSelected(kd.bos.form.control.events.TabSelectEvent evt) {
        
    }
}
