/*
 * Supplies fixed layout settings: margins of 20, 50 between nodes in a layer, 60 between layers, a
 * fallback height of 60 and at most 8 crossing-minimization sweeps. There are only getters, so
 * every instance holds these same values.
 */
package kd.bos.workflow.aimodeling.layout;

/**
 * 布局选项 — 间距、边距与交叉最小化扫描次数
 */
public class LayoutOptions {

    /** 左边距 */
    private double marginX = 20;
    /** 上边距 */
    private double marginY = 20;
    /** 同层节点水平间距 */
    private double nodeSpacing = 50;
    /** 层间垂直间距 */
    private double layerSpacing = 60;
    /** 层内节点高度为 0 时使用的默认高度 */
    private double nodeHeight = 60;
    /** 交叉最小化最大扫描次数 */
    private int crossingMinimizationSweeps = 8;

    public LayoutOptions() {
    }

    public double getMarginX() {
        return marginX;
    }

    public double getMarginY() {
        return marginY;
    }

    public double getNodeSpacing() {
        return nodeSpacing;
    }

    public double getLayerSpacing() {
        return layerSpacing;
    }

    public double getNodeHeight() {
        return nodeHeight;
    }

    public int getCrossingMinimizationSweeps() {
        return crossingMinimizationSweeps;
    }
}
