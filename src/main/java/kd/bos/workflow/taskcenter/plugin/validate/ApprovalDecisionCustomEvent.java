package kd.bos.workflow.taskcenter.plugin.validate;

public class ApprovalDecisionCustomEvent {
    public ApprovalDecisionCustomEvent() {
    }
    public ApprovalDecisionCustomEvent(kd.bos.form.IFormView p0, String p1, String p2, Object p3, kd.bos.workflow.bpmn.model.DecisionOption p4, String p5) {
    }
}
