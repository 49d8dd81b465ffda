/*
 * Stores the layout graph's nodes and edges by ID and, after layering, the nodes grouped per
 * layer. Insertion-ordered maps make every iteration over nodes and edges follow the order they
 * were added. That order sets the root order for cycle breaking and the initial order inside each
 * layer. Adding or removing an edge also updates both endpoints' adjacency lists, and removing a
 * node also drops its edges and its layer entry.
 */
package kd.bos.workflow.aimodeling.layout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 布局图 — 布局算法的内部图表示
 * <p>
 * 管理所有节点和边的集合，提供邻接查询、层分配结果存储等功能。
 * 节点按层（layer）组织存储。
 * </p>
 */
public class LayoutGraph {

    /** 所有节点的映射（节点ID -> LayoutNode） */
    private final Map<String, LayoutNode> nodeMap = new LinkedHashMap<>(32);
    /** 所有边的映射（边ID -> LayoutEdge） */
    private final Map<String, LayoutEdge> edgeMap = new LinkedHashMap<>(32);
    /** 分层数据 — 外层列表为层索引，内层列表为该层的节点列表 */
    private final List<List<LayoutNode>> layers = new ArrayList<>(16);

    /**
     * 添加节点到布局图
     *
     * @param node 布局节点
     */
    public void addNode(LayoutNode node) {
        // A second node with the same ID replaces the first in the map.
        nodeMap.put(node.getId(), node);
    }

    /**
     * 添加边到布局图
     *
     * @param edge 布局边
     */
    public void addEdge(LayoutEdge edge) {
        // The edge is also appended to its source's out-edges and its target's in-edges, which the
        // other stages use for traversal.
        edgeMap.put(edge.getId(), edge);
        // 维护邻接关系
        edge.getSource().getOutEdges().add(edge);
        edge.getTarget().getInEdges().add(edge);
    }

    /**
     * 根据 ID 获取节点
     */
    public LayoutNode getNode(String id) {
        return nodeMap.get(id);
    }

    /**
     * 根据 ID 获取边
     */
    public LayoutEdge getEdge(String id) {
        return edgeMap.get(id);
    }

    /**
     * 获取所有节点
     */
    public Collection<LayoutNode> getNodes() {
        // Returns a live view of the map's values, not a copy.
        return nodeMap.values();
    }

    /**
     * 获取所有边
     */
    public Collection<LayoutEdge> getEdges() {
        return edgeMap.values();
    }

    /**
     * 获取分层数据
     */
    public List<List<LayoutNode>> getLayers() {
        // The list itself is returned, and other stages reorder these inner lists in place.
        return layers;
    }

    /**
     * 获取层数
     */
    public int getLayerCount() {
        return layers.size();
    }

    /**
     * 根据节点的层号构建分层列表
     * <p>
     * 在层分配完成后调用，将节点按层整理到层列表中。
     * </p>
     */
    public void buildLayers() {
        layers.clear();
        // maxLayer starts at 0, so at least one layer list exists even when no node has a positive
        // layer.
        int maxLayer = 0;
        for (LayoutNode node : nodeMap.values()) {
            if (node.getLayer() > maxLayer) {
                maxLayer = node.getLayer();
            }
        }
        // 初始化空层列表
        for (int i = 0; i <= maxLayer; i++) {
            layers.add(new ArrayList<LayoutNode>(16));
        }
        // 将每个节点放入对应层
        for (LayoutNode node : nodeMap.values()) {
            // Nodes with a negative layer number are left out of every layer list.
            if (node.getLayer() >= 0) {
                layers.get(node.getLayer()).add(node);
            }
        }
        // 更新每层节点的位置索引
        for (List<LayoutNode> layer : layers) {
            for (int i = 0; i < layer.size(); i++) {
                // Initial positions follow node insertion order; crossing minimization changes
                // them later.
                layer.get(i).setPositionInLayer(i);
            }
        }
    }

    /**
     * 移除一条边
     */
    public void removeEdge(LayoutEdge edge) {
        edgeMap.remove(edge.getId());
        edge.getSource().getOutEdges().remove(edge);
        edge.getTarget().getInEdges().remove(edge);
    }

    /**
     * 移除一个节点及其所有相关边
     */
    public void removeNode(LayoutNode node) {
        // 移除相关边
        List<LayoutEdge> toRemove = new ArrayList<>(8);
        // Edges are collected into a copy because removeEdge deletes them from this node's own
        // lists.
        toRemove.addAll(node.getInEdges());
        toRemove.addAll(node.getOutEdges());
        for (LayoutEdge edge : toRemove) {
            removeEdge(edge);
        }
        nodeMap.remove(node.getId());
        // The layer entry is removed only when the layer number indexes an existing layer.
        if (node.getLayer() >= 0 && node.getLayer() < layers.size()) {
            layers.get(node.getLayer()).remove(node);
        }
    }

    /**
     * 获取所有根节点（入度为0的节点）
     */
    public List<LayoutNode> findRoots() {
        List<LayoutNode> roots = new ArrayList<>(8);
        for (LayoutNode node : nodeMap.values()) {
            // Roots are nodes without in-edges, returned in insertion order.
            if (node.getInEdges().isEmpty()) {
                roots.add(node);
            }
        }
        return roots;
    }

    /**
     * 获取所有叶子节点（出度为0的节点）
     */
    public List<LayoutNode> findSinks() {
        List<LayoutNode> sinks = new ArrayList<>(8);
        for (LayoutNode node : nodeMap.values()) {
            // Sinks are nodes without out-edges, returned in insertion order.
            if (node.getOutEdges().isEmpty()) {
                sinks.add(node);
            }
        }
        return sinks;
    }
}
