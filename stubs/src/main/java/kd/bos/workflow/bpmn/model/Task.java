// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class Task extends kd.bos.workflow.bpmn.model.FlowNode {
    public <R>R getVariables() {
        return null;
    }
}
