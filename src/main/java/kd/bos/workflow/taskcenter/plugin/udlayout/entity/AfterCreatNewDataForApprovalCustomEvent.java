package kd.bos.workflow.taskcenter.plugin.udlayout.entity;

public class AfterCreatNewDataForApprovalCustomEvent extends kd.bos.form.events.CustomEventArgs {
    public AfterCreatNewDataForApprovalCustomEvent() {
    }
    public AfterCreatNewDataForApprovalCustomEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext p4, Object p5, Object p6) {
    }
    public AfterCreatNewDataForApprovalCustomEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, kd.bos.workflow.engine.impl.cmd.task.AgentTaskHandleContext p4, java.util.List<kd.bos.workflow.bpmn.model.DecisionOption> p5, kd.bos.workflow.bpmn.model.FlowElement p6) {
    }
    public AfterCreatNewDataForApprovalCustomEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, kd.bos.workflow.engine.impl.cmd.task.TaskHandleContext p4, Object p5, kd.bos.workflow.bpmn.model.FlowElement p6) {
    }
    public <R>R getContext() {
        return null;
    }
    public <R>R getDecisionOptionList() {
        return null;
    }
    public <R>R getFlowElement() {
        return null;
    }
    public String getKey() {
        return null;
    }
}
