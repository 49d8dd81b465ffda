package kd.bos.workflow.taskcenter.plugin.udlayout.entity;

public class BeforeSubmitCustomEvent extends kd.bos.form.events.CustomEventArgs {
    public BeforeSubmitCustomEvent() {
    }
    public BeforeSubmitCustomEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, java.util.Map<String,Object> p4, String p5, kd.bos.workflow.bpmn.model.DecisionOption p6, kd.bos.workflow.bpmn.model.FlowElement p7, kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext p8) {
    }
    public BeforeSubmitCustomEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, java.util.Map<String,Object> p4, String p5, kd.bos.workflow.bpmn.model.DecisionOption p6, kd.bos.workflow.bpmn.model.FlowElement p7, kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext p8) {
    }
    public <R>R getConfirmTips() {
        return null;
    }
    public kd.bos.workflow.bpmn.model.DecisionOption getDecisionOption() {
        return null;
    }
    public <R>R getFlowElement() {
        return null;
    }
    public <R>R getVariables() {
        return null;
    }
    public <R>R getVerifyInformation() {
        return null;
    }
    public boolean isCancel() {
        return false;
    }
    public boolean isShowConfirmTips() {
        return false;
    }
    public <R>R setCancel(boolean p0) {
        return null;
    }
    public <R>R setVerifyInformation(String p0) {
        return null;
    }
}
