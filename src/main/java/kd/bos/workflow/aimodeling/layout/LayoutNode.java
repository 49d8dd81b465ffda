/*
 * Holds the per-node state of a layered graph layout. Identity, type and size are fixed, while the
 * layer index, position in the layer, barycenter and top-left coordinates are filled in step by
 * step as layout code assigns layers, orders each layer and places nodes. Edges live in in and out
 * lists that other layout code changes in place. Only createDummy can produce a dummy node, and a
 * dummy's type is always null.
 */
package kd.bos.workflow.aimodeling.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * 布局节点 — 节点的内部表示
 * <p>
 * 记录节点的尺寸、层号、层内位置、重心值以及布局后的坐标。
 * 虚拟节点（dummy）由长边拆分产生，不对应 GraphModel 中的图元。
 * </p>
 */
public class LayoutNode {

    /** 节点唯一标识（对应 GraphModel 中的图元 ID） */
    private final String id;
    /** 节点类型（stencil 类型） */
    private final String type;
    /** 节点宽度 */
    private final double width;
    /** 节点高度 */
    private final double height;
    /** 是否为虚拟节点 */
    private final boolean dummy;
    /** 左上角 X 坐标 */
    private double x;
    /** 左上角 Y 坐标 */
    private double y;
    /** 层号（未分配时为 -1） */
    private int layer = -1;
    /** 层内位置 */
    private int positionInLayer;
    /** 交叉最小化的重心值 */
    private double barycenter;
    /** 入边列表 */
    private final List<LayoutEdge> inEdges = new ArrayList<>(4);
    /** 出边列表 */
    private final List<LayoutEdge> outEdges = new ArrayList<>(4);

    public LayoutNode(String id, String type, double width, double height) {
        this(id, type, width, height, false);
    }

    /**
     * Private so that the dummy flag can be true only through createDummy; the public constructor
     * always passes false.
     */
    private LayoutNode(String id, String type, double width, double height, boolean dummy) {
        this.id = id;
        this.type = type;
        this.width = width;
        this.height = height;
        this.dummy = dummy;
    }

    /**
     * 创建虚拟节点
     */
    public static LayoutNode createDummy(String id, double width, double height) {
        // Passes a null type, so any code that branches on getType must allow null for dummy
        // nodes.
        return new LayoutNode(id, null, width, height, true);
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public boolean isDummy() {
        return dummy;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    /**
     * Derived from the top-left corner and the width: a node at x 20 with width 100 has center x
     * 70. Set x before reading this.
     */
    public double getCenterX() {
        return x + width / 2.0;
    }

    /**
     * Same rule vertically: y 40 with height 60 gives center y 70.
     */
    public double getCenterY() {
        return y + height / 2.0;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        // Not range-checked. -1 stays the unassigned marker from the field default, and any other
        // value is stored as given.
        this.layer = layer;
    }

    public int getPositionInLayer() {
        return positionInLayer;
    }

    public void setPositionInLayer(int positionInLayer) {
        // Stored without a check against the size of the layer; keeping positions dense and unique
        // within a layer is left to the ordering code.
        this.positionInLayer = positionInLayer;
    }

    public double getBarycenter() {
        return barycenter;
    }

    public void setBarycenter(double barycenter) {
        this.barycenter = barycenter;
    }

    /**
     * This returns the live list; the graph adds and removes edges in place.
     */
    public List<LayoutEdge> getInEdges() {
        return inEdges;
    }

    /**
     * Returns the live outgoing list. Iterating it while edges are added or removed throws
     * ConcurrentModificationException, so copy it first in that case.
     */
    public List<LayoutEdge> getOutEdges() {
        return outEdges;
    }

    @Override
    public String toString() {
        // Adds " (dummy)" only for virtual nodes; a real node on layer 2 at position 0 prints as
        // LayoutNode[a layer=2 pos=0].
        return String.format("LayoutNode[%s layer=%d pos=%d%s]", id, layer, positionInLayer, dummy ? " (dummy)" : "");
    }
}
