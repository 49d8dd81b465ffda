package kd.bos.workflow.aimodeling.layout;

public class LayoutNode {
    public LayoutNode() {
    }
    public LayoutNode(Object p0, String p1, double p2, double p3) {
    }
    public static <R>R createDummy(String p0, int p1, int p2) {
        return null;
    }
    public <R>R getCenterX() {
        return null;
    }
    public <R>R getCenterY() {
        return null;
    }
    public <R>R getHeight() {
        return null;
    }
    public <R>R getId() {
        return null;
    }
    public <R>R getInEdges() {
        return null;
    }
    public <R>R getLayer() {
        return null;
    }
    public <R>R getOutEdges() {
        return null;
    }
    public <R>R getPositionInLayer() {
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
    public boolean isDummy() {
        return false;
    }
    public <R>R setBarycenter(double p0) {
        return null;
    }
    public <R>R setLayer(int p0) {
        return null;
    }
    public <R>R setPositionInLayer(int p0) {
        return null;
    }
    public <R>R setX(double p0) {
        return null;
    }
}
