/*
 * Assigns each node a layer number equal to the length of the longest path reaching it from a node
 * without in-edges, then has the graph group nodes into layer lists. Nodes are processed in
 * topological order, so a node's layer is final once its last in-edge has been consumed.
 */
package kd.bos.workflow.aimodeling.layout;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * 层分配 — 最长路径分层
 * <p>
 * 将节点分配到垂直层，使得每条边从较低编号的层指向较高编号的层。
 * 使用 Kahn 拓扑排序配合最长路径算法。
 * </p>
 */
public final class LayerAssigner {

    private LayerAssigner() {}

    /**
     * 执行层分配
     * <p>
     * 使用最长路径分层法：每个节点的层号等于从所有根节点到该节点的最长路径长度。
     * </p>
     *
     * @param graph 无环布局图
     */
    public static void assignLayers(LayoutGraph graph) {
        // 计算每个节点的入度
        Map<String, Integer> inDegree = new HashMap<>(32);
        for (LayoutNode node : graph.getNodes()) {
            // In-degrees are copied into a map so they can be counted down without touching the
            // edge lists.
            inDegree.put(node.getId(), node.getInEdges().size());
        }

        // Kahn 拓扑排序 + 最长路径
        Queue<LayoutNode> queue = new LinkedList<>();

        // 将所有入度为 0 的节点加入队列，层号设为 0
        for (LayoutNode node : graph.getNodes()) {
            if (inDegree.get(node.getId()) == 0) {
                node.setLayer(0);
                queue.add(node);
            }
        }

        while (!queue.isEmpty()) {
            LayoutNode current = queue.poll();

            for (LayoutEdge edge : current.getOutEdges()) {
                LayoutNode target = edge.getTarget();
                // 最长路径: 层号 = max(已有层号, 当前层号 + 1)
                int newLayer = current.getLayer() + 1;
                // Keeps the maximum over predecessors; e.g. with A->B, A->C and B->C, C is first
                // set to 1 from A, then to 2 from B.
                if (newLayer > target.getLayer()) {
                    target.setLayer(newLayer);
                }

                // 减少目标节点入度
                int remaining = inDegree.get(target.getId()) - 1;
                inDegree.put(target.getId(), remaining);
                // A node is queued only after every predecessor has been processed, so its layer
                // cannot rise later.
                if (remaining == 0) {
                    queue.add(target);
                }
            }
        }

        // 仍未分配层号的节点放到第 0 层
        for (LayoutNode node : graph.getNodes()) {
            // Any node still left with a negative layer after the traversal, such as one never
            // reached, is put on layer 0.
            if (node.getLayer() < 0) {
                node.setLayer(0);
            }
        }

        // 构建分层列表
        graph.buildLayers();
    }
}
