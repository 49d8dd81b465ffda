package kd.bos.workflow.aimodeling.action;

public class AIAction {
    public kd.bos.workflow.aimodeling.action.AIActionResult execute(kd.bos.workflow.bpmn.model.BpmnModel bpmnModel) {
        return null;
    }
    public <R>R setAction(String p0) {
        return null;
    }
    public <R>R setSessionId(String p0) {
        return null;
    }
    public String validate() {
        return null;
    }
}
