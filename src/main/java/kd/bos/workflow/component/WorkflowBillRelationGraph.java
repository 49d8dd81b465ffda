package kd.bos.workflow.component;

public class WorkflowBillRelationGraph {
    public WorkflowBillRelationGraph() {
    }
    public WorkflowBillRelationGraph(String p0, kd.bos.form.IFormView p1) {
    }
}
