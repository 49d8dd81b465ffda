// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class FlowNode extends kd.bos.workflow.bpmn.model.FlowElement {
    public <R>R getDefaultFlow() {
        return null;
    }
    public <R>R getInSet() {
        return null;
    }
    public <R>R getIncomingFlows() {
        return null;
    }
    public Boolean getJoin() {
        return null;
    }
    public <R>R getOutgoingFlows() {
        return null;
    }
    public <R>R setDefaultFlow(Object p0) {
        return null;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setNumber(String p0) {
        return null;
    }
    public <R>R setStyle(String p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
}
