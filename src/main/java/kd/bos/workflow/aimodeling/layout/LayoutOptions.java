package kd.bos.workflow.aimodeling.layout;

public class LayoutOptions {
    public <R>R getCrossingMinimizationSweeps() {
        return null;
    }
    public <R>R getLayerSpacing() {
        return null;
    }
    public <R>R getMarginX() {
        return null;
    }
    public <R>R getMarginY() {
        return null;
    }
    public <R>R getNodeHeight() {
        return null;
    }
    public <R>R getNodeSpacing() {
        return null;
    }
}
