// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class FlowElement extends kd.bos.workflow.bpmn.model.BaseElement {
    public <R>R getDecisionOptions() {
        return null;
    }
    public <R>R getDocumentation() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getPropertyValue(String p0) {
        return null;
    }
    public <R>R getType() {
        return null;
    }
    public boolean isAddSign() {
        return false;
    }
}
