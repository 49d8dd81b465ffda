// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.graph.model;

public class GraphPoint {
    public GraphPoint() {
    }
    public GraphPoint(String p0, String p1) {
    }
    public <R>R getX() {
        return null;
    }
    public <R>R getY() {
        return null;
    }
}
