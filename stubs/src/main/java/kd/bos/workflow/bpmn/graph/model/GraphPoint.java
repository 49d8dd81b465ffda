// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.graph.model;

public class GraphPoint {
    private String x;
    private String y;

    public GraphPoint() {
    }
    public GraphPoint(String p0, String p1) {
        this.x = p0;
        this.y = p1;
    }
    public String getX() {
        return x;
    }
    public String getY() {
        return y;
    }
    public void setX(String x) {
        this.x = x;
    }
    public void setY(String y) {
        this.y = y;
    }
}
