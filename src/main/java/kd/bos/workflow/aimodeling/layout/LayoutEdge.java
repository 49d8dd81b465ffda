/*
 * Holds one edge of the layout graph: its current source and target, whether it has been reversed,
 * its bend points and any dummy nodes along it. The node references can change through reverse or
 * the setters, while the original endpoint IDs keep the direction the edge was built with. Node
 * adjacency lists are kept in the nodes themselves, so callers that change endpoints must update
 * those lists too.
 */
package kd.bos.workflow.aimodeling.layout;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.bpmn.graph.model.GraphPoint;

/**
 * 布局边 — 边的内部表示
 * <p>
 * 在 ELK 算法中，每条边记录了源节点、目标节点、以及路由拐点。
 * 长边（跨越多层的边）会被拆分为多条短边，中间插入虚拟节点。
 * </p>
 */
public class LayoutEdge {

    /** 边唯一标识（对应 GraphModel 中的边 ID） */
    private final String id;
    /** 源节点 */
    private LayoutNode source;
    /** 目标节点 */
    private LayoutNode target;
    /** 环路打破时此边是否被反转 */
    private boolean reversed = false;
    /** 正交路由拐点列表 */
    private final List<GraphPoint> bendPoints = new ArrayList<>(8);
    /** 长边拆分产生的虚拟节点列表（长边跨越的中间层虚拟节点） */
    private final List<LayoutNode> dummyNodes = new ArrayList<>(4);
    /** 原始源节点 ID（反转前记录） */
    private String originalSourceId;
    /** 原始目标节点 ID（反转前记录） */
    private String originalTargetId;

    public LayoutEdge(String id, LayoutNode source, LayoutNode target) {
        this.id = id;
        this.source = source;
        this.target = target;
        // Original IDs are captured here, before any reversal; reverse does not touch them.
        this.originalSourceId = source.getId();
        this.originalTargetId = target.getId();
    }

    public String getId() {
        return id;
    }

    public LayoutNode getSource() {
        return source;
    }

    public void setSource(LayoutNode source) {
        this.source = source;
    }

    public LayoutNode getTarget() {
        return target;
    }

    public void setTarget(LayoutNode target) {
        this.target = target;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    /**
     * Returns the live list, which routing fills and clears in place.
     */
    public List<GraphPoint> getBendPoints() {
        return bendPoints;
    }

    public List<LayoutNode> getDummyNodes() {
        return dummyNodes;
    }

    public String getOriginalSourceId() {
        return originalSourceId;
    }

    public void setOriginalSourceId(String originalSourceId) {
        this.originalSourceId = originalSourceId;
    }

    public String getOriginalTargetId() {
        return originalTargetId;
    }

    public void setOriginalTargetId(String originalTargetId) {
        this.originalTargetId = originalTargetId;
    }

    /**
     * 反转此边的方向（环路打破时使用）
     */
    public void reverse() {
        // Only this edge's fields change. The flag toggles, so two reversals restore both the
        // direction and reversed = false.
        LayoutNode temp = this.source;
        this.source = this.target;
        this.target = temp;
        this.reversed = !this.reversed;
    }

    @Override
    public String toString() {
        // E.g. an edge e1 built from a to b prints LayoutEdge[e1: b -> a (reversed)] after one
        // reversal.
        return String.format("LayoutEdge[%s: %s -> %s%s]",
            id, source.getId(), target.getId(), reversed ? " (reversed)" : "");
    }
}
