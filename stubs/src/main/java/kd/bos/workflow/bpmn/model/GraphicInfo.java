// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class GraphicInfo {
    public <R>R getHeight() {
        return null;
    }
    public <R>R getWidth() {
        return null;
    }
    public <R>R getX() {
        return null;
    }
    public <R>R getY() {
        return null;
    }
    public <R>R setHeight(double p0) {
        return null;
    }
    public <R>R setWidth(double p0) {
        return null;
    }
    public <R>R setX(double p0) {
        return null;
    }
    public <R>R setY(double p0) {
        return null;
    }
}
