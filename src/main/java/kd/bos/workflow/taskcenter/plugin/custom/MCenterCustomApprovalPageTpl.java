package kd.bos.workflow.taskcenter.plugin.custom;

public class MCenterCustomApprovalPageTpl {
    public Object agentTaskHandleContext;
    public <R>R addClickListeners(String p0) {
        return null;
    }
    public void afterCreatNewDataForApprovalCustomEvent(kd.bos.workflow.taskcenter.plugin.udlayout.entity.AfterCreatNewDataForApprovalCustomEvent e) {
        
    }
    public void click(java.util.EventObject evt) {
        
    }
    public <R>R getTask() {
        return null;
    }
    public kd.bos.form.IFormView getView() {
        return null;
    }
    public void initApprovaPageControl() {
        
    }
    public void initialize() {
        
    }
    public void loadHandledPage() {
        
    }
    public <R>R setLoadMultiLang(boolean p0) {
        return null;
    }
    public <R>R setVisible(boolean p0, String p1) {
        return null;
    }
    public <R>R showTipNotification(Object p0) {
        return null;
    }
    public Boolean verifiedBasalCanSubmit(java.util.Map<String, Object> variables) {
        return null;
    }
}
