// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.graph.model;

public class GraphBound {
    private GraphPoint upperLeft;
    private GraphPoint lowerRight;

    public GraphPoint getLowerRight() {
        return lowerRight;
    }
    public GraphPoint getUpperLeft() {
        return upperLeft;
    }
    public void setLowerRight(kd.bos.workflow.bpmn.graph.model.GraphPoint p0) {
        this.lowerRight = p0;
    }
    public void setUpperLeft(kd.bos.workflow.bpmn.graph.model.GraphPoint p0) {
        this.upperLeft = p0;
    }
}
