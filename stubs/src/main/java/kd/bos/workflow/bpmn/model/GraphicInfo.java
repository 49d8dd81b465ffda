// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.bpmn.model;

public class GraphicInfo {
    private double x;
    private double y;
    private double width;
    private double height;

    public GraphicInfo() {
    }
    public double getHeight() {
        return height;
    }
    public double getWidth() {
        return width;
    }
    public double getX() {
        return x;
    }
    public double getY() {
        return y;
    }
    public void setHeight(double p0) {
        this.height = p0;
    }
    public void setWidth(double p0) {
        this.width = p0;
    }
    public void setX(double p0) {
        this.x = p0;
    }
    public void setY(double p0) {
        this.y = p0;
    }
}
