// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.form.control.events;

public interface TabSelectListener {
    default void afterBindData(java.util.EventObject e) {
        
    }
    default void afterCreateNewData(java.util.EventObject e) {
        
    }
    default void afterMobilePageClose(java.util.EventObject e) {
        
    }
    default void afterShowTips(kd.bos.form.control.events.AfterShowTipsEvent arg0) {
        
    }
    default void beforeClosed(kd.bos.form.events.BeforeClosedEvent e) {
        
    }
    default void beforeF7Select(kd.bos.form.field.events.BeforeF7SelectEvent evt) {
        
    }
    default void beforeShowTips(kd.bos.form.control.events.BeforeShowTipsEvent evt) {
        
    }
    default void click(java.util.EventObject evt) {
        
    }
    default void clientCallBack(kd.bos.form.events.ClientCallBackEvent e) {
        
    }
    default void closedCallBack(kd.bos.form.events.ClosedCallBackEvent evt) {
        
    }
    default void confirmCallBack(kd.bos.form.events.MessageBoxClosedEvent messageBoxClosedEvent) {
        
    }
    default void entryRowClick(kd.bos.form.control.events.RowClickEvent evt) {
        
    }
    default void itemClick(kd.bos.form.control.events.ItemClickEvent evt) {
        
    }
    default void locate(kd.bos.bill.events.LocateEvent arg0) {
        
    }
    default void onGetControl(kd.bos.form.events.OnGetControlArgs e) {
        
    }
    default void onProgress(kd.bos.form.control.events.ProgressEvent arg0) {
        
    }
    default void pageRelease(java.util.EventObject e) {
        
    }
    default void preOpenForm(kd.bos.form.events.PreOpenFormEventArgs e) {
        
    }
    default void propertyChanged(kd.bos.entity.datamodel.events.PropertyChangedArgs pca) {
        
    }
    default void registerListener(java.util.EventObject e) {
        
    }
    default void tabClose(kd.bos.form.control.events.TabCloseEvent evt) {
        
    }
    default void tabReOpen(kd.bos.form.control.events.TabOperationEvent tabOperationEvent) {
        
    }
    default void tabSelected(kd.bos.form.control.events.TabSelectEvent evt) {
        
    }
    default void uploadFile(java.util.EventObject arg0) {
        
    }
}
