/*
 * Reorders the nodes inside each layer of an already layered graph to reduce edge crossings
 * between adjacent layers. minimizeCrossings alternates downward and upward sweeps. In each sweep,
 * a layer's nodes get a barycenter: the mean position of their neighbours in the layer just fixed.
 * The layer is then sorted by it and positionInLayer is renumbered. After every sweep the total
 * crossing count is taken, and the node IDs per layer are kept for the best count seen and written
 * back at the end. The layer lists and the nodes' position and barycenter fields are changed in
 * place.
 */
package kd.bos.workflow.aimodeling.layout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 交叉最小化 — barycenter heuristic (Sugiyama 方法)
 * <p>
 * 对相邻层之间的交叉边数进行启发式优化。
 * 采用向下扫描和向上扫描交替的重心方法。
 * </p>
 */
public final class CrossingMinimizer {

    private CrossingMinimizer() {}

    /**
     * 执行交叉最小化
     *
     * @param graph  分层后的布局图
     * @param sweeps 最大扫描次数
     */
    public static void minimizeCrossings(LayoutGraph graph, int sweeps) {
        // With zero or one layer there is no pair of adjacent layers, so there are no crossings to
        // reduce.
        if (graph.getLayerCount() <= 1) {
            return;
        }

        int bestCrossings = countAllCrossings(graph);
        // The starting order counts as a candidate, so by this count the result is never worse
        // than the input.
        List<List<String>> bestOrder = saveOrder(graph);

        for (int i = 0; i < sweeps; i++) {
            // Even passes sweep downward and odd passes upward, so with sweeps = 3 the order is
            // down, up, down.
            if (i % 2 == 0) {
                sweepDownward(graph);
            } else {
                sweepUpward(graph);
            }

            int crossings = countAllCrossings(graph);
            // Only a strict improvement replaces the snapshot, so on a tie the earlier order is
            // kept.
            if (crossings < bestCrossings) {
                bestCrossings = crossings;
                bestOrder = saveOrder(graph);
            }

            // 如果无交叉，直接退出
            if (bestCrossings == 0) {
                // Zero crossings cannot be improved on, so the remaining sweeps are skipped.
                break;
            }
        }

        // 恢复最佳排列
        restoreOrder(graph, bestOrder);
    }

    /**
     * 向下扫描 — 根据上层节点位置排序当前层
     */
    private static void sweepDownward(LayoutGraph graph) {
        // Layer i+1 is ordered against layer i, which was already reordered in this same pass, so
        // changes cascade from the top layer down.
        for (int i = 0; i < graph.getLayerCount() - 1; i++) {
            List<LayoutNode> nextLayer = graph.getLayers().get(i + 1);
            assignBarycenterFromUpper(nextLayer);
            sortByBarycenter(nextLayer);
            // Positions must be renumbered before the next layer's barycenters read them.
            updatePositions(nextLayer);
        }
    }

    /**
     * 向上扫描 — 根据下层节点位置排序当前层
     */
    private static void sweepUpward(LayoutGraph graph) {
        // Mirrors the downward sweep: layer i-1 is ordered against layer i, starting from the
        // bottom layer.
        for (int i = graph.getLayerCount() - 1; i > 0; i--) {
            List<LayoutNode> prevLayer = graph.getLayers().get(i - 1);
            assignBarycenterFromLower(prevLayer);
            sortByBarycenter(prevLayer);
            updatePositions(prevLayer);
        }
    }

    /**
     * 以上层节点位置为参考计算重心
     */
    private static void assignBarycenterFromUpper(List<LayoutNode> layer) {
        for (LayoutNode node : layer) {
            // A node with no in-edges has no upper neighbours, so its current index serves as its
            // barycenter and it stays roughly where it is.
            if (node.getInEdges().isEmpty()) {
                // 无入边的节点保持当前位置
                node.setBarycenter(node.getPositionInLayer());
                continue;
            }
            double sum = 0;
            int count = 0;
            for (LayoutEdge edge : node.getInEdges()) {
                sum += edge.getSource().getPositionInLayer();
                count++;
            }
            // Mean position of the sources; e.g. in-edges from positions 0 and 3 give 1.5. count
            // is at least 1 here because the empty case continued above.
            node.setBarycenter(sum / count);
        }
    }

    /**
     * 以下层节点位置为参考计算重心
     */
    private static void assignBarycenterFromLower(List<LayoutNode> layer) {
        for (LayoutNode node : layer) {
            // Same as the upper case but using out-edge targets in the layer below; a node without
            // out-edges keeps its current index.
            if (node.getOutEdges().isEmpty()) {
                node.setBarycenter(node.getPositionInLayer());
                continue;
            }
            double sum = 0;
            int count = 0;
            for (LayoutEdge edge : node.getOutEdges()) {
                sum += edge.getTarget().getPositionInLayer();
                count++;
            }
            node.setBarycenter(sum / count);
        }
    }

    /**
     * 按 barycenter 排序节点
     */
    private static void sortByBarycenter(List<LayoutNode> layer) {
        // Equal barycenters keep their current relative order because sorting a list of objects
        // this way is stable.
        layer.sort(Comparator.comparingDouble(LayoutNode::getBarycenter));
    }

    /**
     * 更新层内节点位置索引
     */
    private static void updatePositions(List<LayoutNode> layer) {
        for (int i = 0; i < layer.size(); i++) {
            // positionInLayer must match the list index, since barycenters and crossing counts are
            // computed from it.
            layer.get(i).setPositionInLayer(i);
        }
    }

    /**
     * 计算所有层之间的交叉边总数
     */
    static int countAllCrossings(LayoutGraph graph) {
        // Sums crossings over each adjacent layer pair (0-1, 1-2, ...).
        int total = 0;
        for (int i = 0; i < graph.getLayerCount() - 1; i++) {
            total += countCrossingsBetweenLayers(graph, i, i + 1);
        }
        return total;
    }

    /**
     * 计算相邻两层之间的交叉边数
     */
    private static int countCrossingsBetweenLayers(LayoutGraph graph, int upperIdx, int lowerIdx) {
        List<LayoutNode> upperLayer = graph.getLayers().get(upperIdx);
        // 收集所有从上层到下层的边
        List<int[]> edgePairs = new ArrayList<>(32);
        for (LayoutNode upper : upperLayer) {
            for (LayoutEdge edge : upper.getOutEdges()) {
                LayoutNode lower = edge.getTarget();
                // Only edges landing in the layer directly below are compared; edges whose target
                // lies elsewhere are not counted.
                if (lower.getLayer() == lowerIdx) {
                    edgePairs.add(new int[]{upper.getPositionInLayer(), lower.getPositionInLayer()});
                }
            }
        }

        // 计算逆序对数量（即交叉数）
        edgePairs.sort((a, b) -> a[0] != b[0] ? a[0] - b[0] : a[1] - b[1]);
        // With pairs sorted by upper then lower position, two edges cross exactly when a later
        // pair has a smaller lower position; e.g. (0,1) and (1,0) give one crossing. Edges sharing
        // an endpoint tie on that side and are not counted. The double loop is quadratic in the
        // number of edges.
        int crossings = 0;
        for (int i = 0; i < edgePairs.size(); i++) {
            for (int j = i + 1; j < edgePairs.size(); j++) {
                if (edgePairs.get(i)[1] > edgePairs.get(j)[1]) {
                    crossings++;
                }
            }
        }
        return crossings;
    }

    /**
     * 保存当前节点排列顺序
     */
    private static List<List<String>> saveOrder(LayoutGraph graph) {
        List<List<String>> order = new ArrayList<>(16);
        for (List<LayoutNode> layer : graph.getLayers()) {
            // IDs are copied rather than the node lists, so later sorts of the live layers leave
            // the snapshot unchanged.
            List<String> ids = new ArrayList<>(16);
            for (LayoutNode node : layer) {
                ids.add(node.getId());
            }
            order.add(ids);
        }
        return order;
    }

    /**
     * 恢复节点排列顺序
     */
    private static void restoreOrder(LayoutGraph graph, List<List<String>> order) {
        // Each layer is emptied and refilled in snapshot order; IDs with no node in the graph are
        // skipped, and positions are renumbered afterwards.
        for (int i = 0; i < order.size() && i < graph.getLayers().size(); i++) {
            List<String> ids = order.get(i);
            List<LayoutNode> layer = graph.getLayers().get(i);
            // 按保存的顺序重新排列
            layer.clear();
            for (String id : ids) {
                LayoutNode node = graph.getNode(id);
                if (node != null) {
                    layer.add(node);
                }
            }
            updatePositions(layer);
        }
    }
}
