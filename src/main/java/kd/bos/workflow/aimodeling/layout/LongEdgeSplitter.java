/*
 * Replaces every edge that spans more than one layer with a chain of one-layer edges through dummy
 * nodes, then later restores the original edges. splitLongEdges needs layers already assigned on
 * the nodes. It records each split in a per-thread list and rebuilds the graph's layers, so
 * ordering and placement see only edges between adjacent layers. restoreLongEdges reads that list,
 * removes the dummies and their short edges, and re-adds each original edge under its old id. The
 * dummies' final centers become the edge's bend points, and the list is then cleared.
 */
package kd.bos.workflow.aimodeling.layout;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.bpmn.graph.model.GraphPoint;

/**
 * 长边打断器
 * 将跨多层的边拆分为短边链，通过插入虚拟节点（dummy node）
 */
public final class LongEdgeSplitter {

    private LongEdgeSplitter() {
    }

    /**
     * State kept per thread, so layouts running at once do not share it. splitLongEdges and
     * restoreLongEdges must run as a pair on the same graph and thread, with layout in between.
     */
    private static final ThreadLocal<int[]> dummyCounter = ThreadLocal.withInitial(() -> new int[1]);

    /**
     * 长边拆分记录，用于还原边的路由
     */
    static class SplitRecord {
        /**
         * The original id is reused on restore, so that applyLayout can find the model cell by id.
         */
        final String originalEdgeId;
        final String sourceId;
        final String targetId;
        /**
         * Dummies are added in layer order from source to target, which sets the order of the bend
         * points.
         */
        final List<LayoutNode> dummyNodes = new ArrayList<>(8);

        SplitRecord(String originalEdgeId, String sourceId, String targetId) {
            this.originalEdgeId = originalEdgeId;
            this.sourceId = sourceId;
            this.targetId = targetId;
        }
    }

    /**
     * Filled by splitEdge, then read and emptied by restoreLongEdges; it holds data only between
     * those two calls.
     */
    private static final ThreadLocal<List<SplitRecord>> splitRecords = ThreadLocal.withInitial(() -> new ArrayList<>(16));

    /**
     * 拆分所有跨多层的边
     * 将 source-layer N → target-layer M (M > N+1) 的边拆分为 N→N+1→N+2→...→M
     * 在中间层自动创建 dummy 节点
     */
    public static void splitLongEdges(LayoutGraph graph) {
        // Resets the counter and record list, so ids start again at _dummy_0 and records left from
        // an earlier unpaired split are dropped.
        dummyCounter.get()[0] = 0;
        splitRecords.get().clear();

        // 收集需要拆分的长边
        List<LayoutEdge> longEdges = new ArrayList<>(16);
        // Long edges are collected into a separate list first, because splitting removes and adds
        // edges in the graph. Edges with a span of 1, 0 or less (same-layer or upward) are left as
        // they are.
        for (LayoutEdge edge : graph.getEdges()) {
            int span = edge.getTarget().getLayer() - edge.getSource().getLayer();
            if (span > 1) {
                longEdges.add(edge);
            }
        }

        // 逐条长边拆分
        for (LayoutEdge edge : longEdges) {
            splitEdge(graph, edge);
        }

        // 重新构建分层
        graph.buildLayers();
    }

    /**
     * 拆分单条长边
     */
    private static void splitEdge(LayoutGraph graph, LayoutEdge edge) {
        LayoutNode source = edge.getSource();
        LayoutNode target = edge.getTarget();
        int sourceLayer = source.getLayer();
        int targetLayer = target.getLayer();

        // 记录原始边信息
        SplitRecord record = new SplitRecord(edge.getId(), source.getId(), target.getId());

        // 从图中移除原始长边
        graph.removeEdge(edge);

        LayoutNode prev = source;
        // Creates one dummy per layer strictly between the two ends. For example, source layer 1
        // and target layer 4 give dummies in layers 2 and 3, with edges source→d2, d2→d3 and
        // d3→target.
        for (int layer = sourceLayer + 1; layer < targetLayer; layer++) {
            // 创建 dummy 节点
            String dummyId = "_dummy_" + dummyCounter.get()[0]++;
            LayoutNode dummy = LayoutNode.createDummy(dummyId, 1, 0);
            dummy.setLayer(layer);
            graph.addNode(dummy);
            record.dummyNodes.add(dummy);

            // 创建短边: prev → dummy
            String shortEdgeId = "_dedge_" + dummyCounter.get()[0];
            LayoutEdge shortEdge = new LayoutEdge(shortEdgeId, prev, dummy);
            graph.addEdge(shortEdge);

            prev = dummy;
        }

        // 最后一段: lastDummy → target
        String lastEdgeId = "_dedge_last_" + dummyCounter.get()[0]++;
        LayoutEdge lastEdge = new LayoutEdge(lastEdgeId, prev, target);
        graph.addEdge(lastEdge);

        splitRecords.get().add(record);
    }

    /**
     * 还原拆分的长边
     * 移除所有 dummy 节点和短边，还原原始边，将 dummy 节点坐标保存为 bendpoints
     *
     * @param graph 布局图
     */
    public static void restoreLongEdges(LayoutGraph graph) {
        for (SplitRecord record : splitRecords.get()) {
            LayoutNode source = graph.getNode(record.sourceId);
            LayoutNode target = graph.getNode(record.targetId);
            // If either end node is gone, the record is skipped, and its dummies and short edges
            // stay in the graph.
            if (source == null || target == null) {
                continue;
            }

            // 预收集所有 dummy 坐标
            List<double[]> bendCoords = new ArrayList<>(8);
            // Coordinates are read before any dummy is removed, since they come from the placed
            // dummy nodes.
            for (LayoutNode dummy : record.dummyNodes) {
                bendCoords.add(new double[]{dummy.getCenterX(), dummy.getCenterY()});
            }

            // 移除所有 dummy 节点及其相关边
            for (LayoutNode dummy : record.dummyNodes) {
                // 先移除 dummy 的所有出入边
                for (LayoutEdge e : new ArrayList<>(dummy.getInEdges())) {
                    graph.removeEdge(e);
                }
                for (LayoutEdge e : new ArrayList<>(dummy.getOutEdges())) {
                    graph.removeEdge(e);
                }
                // Each dummy is removed only after its incoming and outgoing edges.
                graph.removeNode(dummy);
            }

            // 创建还原的长边
            LayoutEdge restored = new LayoutEdge(record.originalEdgeId, source, target);
            // The restored edge has no bend points until the loop below fills it.
            graph.addEdge(restored);

            // 将 bend 坐标写入 LayoutEdge
            for (double[] coord : bendCoords) {
                // Bend points follow the dummy order, running from the source's layer to the
                // target's layer.
                restored.getBendPoints().add(new GraphPoint(
                        String.valueOf(coord[0]), String.valueOf(coord[1])));
            }
        }
        // Clearing the list makes a second restore call on the same thread do nothing.
        splitRecords.get().clear();
    }
}
