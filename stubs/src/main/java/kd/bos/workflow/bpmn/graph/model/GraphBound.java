// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.graph.model;

public class GraphBound {
    public <R>R getLowerRight() {
        return null;
    }
    public <R>R getUpperLeft() {
        return null;
    }
    public <R>R setLowerRight(kd.bos.workflow.bpmn.graph.model.GraphPoint p0) {
        return null;
    }
    public <R>R setUpperLeft(kd.bos.workflow.bpmn.graph.model.GraphPoint p0) {
        return null;
    }
}
