// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class SequenceFlow extends kd.bos.workflow.bpmn.model.FlowElement {
    public SequenceFlow() {
    }
    public SequenceFlow(String p0, String p1) {
    }
    public <R>R getSourceRef() {
        return null;
    }
    public <R>R getTargetRef() {
        return null;
    }
    public boolean isDynamic() {
        return false;
    }
    public <R>R setId(String p0) {
        return null;
    }
    public <R>R setLabelX(double p0) {
        return null;
    }
    public <R>R setLabelY(double p0) {
        return null;
    }
    public <R>R setName(String p0) {
        return null;
    }
    public <R>R setOffsetX(double p0) {
        return null;
    }
    public <R>R setOffsetY(double p0) {
        return null;
    }
    public <R>R setSourceRef(String p0) {
        return null;
    }
    public <R>R setStyle(String p0) {
        return null;
    }
    public <R>R setTargetRef(String p0) {
        return null;
    }
    public <R>R setType(String p0) {
        return null;
    }
}
