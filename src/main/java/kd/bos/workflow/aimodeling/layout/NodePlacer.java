/*
 * Sets x and y for every node of an already layered LayoutGraph in three steps that must run in
 * this order. initialPlacement lays each layer out as a row of equal-width slots starting at
 * marginX, and stacks the rows downward from marginY. alignConnectedNodes then moves nodes
 * horizontally toward the center of a single parent, a single child, or the average of several
 * children. Each move happens only if it keeps nodeSpacing from every other node in the same layer
 * and stays at or right of marginX. centerLayers centers each layer on the overall horizontal
 * extent, then shifts everything right if any node lies left of marginX. After the first step,
 * only x values change.
 */
package kd.bos.workflow.aimodeling.layout;

import java.util.List;

/**
 * 节点放置器
 * 1. 初始放置: 每层节点在该层水平排列
 * 2. 对齐: 让有父/子节点的节点靠近其邻居的 X 中线
 * 3. 居中: 各层居中于全局中心
 */
public final class NodePlacer {

    private NodePlacer() {
    }

    /**
     * 执行节点放置
     */
    public static void placeNodes(LayoutGraph graph, LayoutOptions options) {
        // A graph with no layers is left untouched.
        if (graph.getLayerCount() == 0) return;

        // Step 1: 初始放置 — 从 Y=marginY 开始逐层向下
        initialPlacement(graph, options);

        // Step 2: 对齐 — 让连接的节点靠近 X 中线
        alignConnectedNodes(graph, options);

        // Step 3: 图整体居中
        centerLayers(graph, options);
    }

    private static void initialPlacement(LayoutGraph graph, LayoutOptions options) {
        double currentY = options.getMarginY();

        for (int i = 0; i < graph.getLayerCount(); i++) {
            List<LayoutNode> layer = graph.getLayers().get(i);

            // 获取层高度（取最大节点高度）
            double maxHeight = getMaxHeight(layer);
            // Every slot in a layer is as wide as that layer's widest node plus nodeSpacing, so
            // narrow nodes sit centered in wide slots.
            double maxNodeWidth = getMaxWidth(layer);

            // 计算每个槽位宽度
            double slotWidth = maxNodeWidth + options.getNodeSpacing();

            // 所有层从 marginX 开始
            double layerStartX = options.getMarginX();

            for (int j = 0; j < layer.size(); j++) {
                LayoutNode node = layer.get(j);
                // For example, marginX=50, widest node 150 and nodeSpacing 50 give a slot width of
                // 200. A 40-wide node at j=1 has slot center 50+200+100=350, so x=330; in a
                // 50-high layer, a 40-high node sits 5 below currentY.
                double slotCenterX = layerStartX + j * slotWidth + slotWidth / 2.0;
                node.setX(slotCenterX - node.getWidth() / 2.0);
                node.setY(currentY + (maxHeight - node.getHeight()) / 2.0);
            }

            // A layer whose nodes all have zero height still advances by options.getNodeHeight, so
            // the next layer does not overlap it.
            currentY += (maxHeight > 0 ? maxHeight : options.getNodeHeight()) + options.getLayerSpacing();
        }
    }

    /**
     * 对齐连接的节点
     */
    private static void alignConnectedNodes(LayoutGraph graph, LayoutOptions options) {
        // 自顶向下: 对齐到唯一父节点
        for (int i = 1; i < graph.getLayerCount(); i++) {
            List<LayoutNode> layer = graph.getLayers().get(i);
            for (LayoutNode node : layer) {
                // Runs top-down, so a parent's center already reflects any move made in the layer
                // above.
                if (node.getInEdges().size() == 1) {
                    LayoutNode parent = node.getInEdges().get(0).getSource();
                    double desiredX = parent.getCenterX() - node.getWidth() / 2.0;
                    // If the move is refused, the node keeps its slot position.
                    if (canMoveToX(node, desiredX, layer, options)) {
                        node.setX(desiredX);
                    }
                }
            }
        }

        // 自底向上: 对齐到唯一子节点
        for (int i = graph.getLayerCount() - 2; i >= 0; i--) {
            List<LayoutNode> layer = graph.getLayers().get(i);
            for (LayoutNode node : layer) {
                // Runs bottom-up after the top-down pass, so a node with one parent and one child
                // ends up aligned to its child when that move is allowed.
                if (node.getOutEdges().size() == 1) {
                    LayoutNode child = node.getOutEdges().get(0).getTarget();
                    double desiredX = child.getCenterX() - node.getWidth() / 2.0;
                    if (canMoveToX(node, desiredX, layer, options)) {
                        node.setX(desiredX);
                    }
                }
            }
        }

        // 对多出边的节点: 中心对齐到所有子节点的平均 X
        for (int i = 0; i < graph.getLayerCount(); i++) {
            List<LayoutNode> layer = graph.getLayers().get(i);
            for (LayoutNode node : layer) {
                // For example, children centered at 200 and 400 average to 300, so a 40-wide node
                // is moved to x=280 if that is allowed.
                if (node.getOutEdges().size() > 1) {
                    double sumX = 0;
                    for (LayoutEdge edge : node.getOutEdges()) {
                        sumX += edge.getTarget().getCenterX();
                    }
                    double avgX = sumX / node.getOutEdges().size();
                    double desiredX = avgX - node.getWidth() / 2.0;
                    if (canMoveToX(node, desiredX, layer, options)) {
                        node.setX(desiredX);
                    }
                }
            }
        }
    }

    /**
     * Refuses any position that brings the node within nodeSpacing of another node's current span
     * in the same layer. For example, with spacing 50, another node spanning 250 to 400 blocks a
     * 40-wide node at x=420, since 420 < 450 and 460 > 200.
     */
    private static boolean canMoveToX(LayoutNode node, double newX, List<LayoutNode> layer, LayoutOptions options) {
        double minSpacing = options.getNodeSpacing();
        double newRight = newX + node.getWidth();

        for (LayoutNode other : layer) {
            if (other == node) continue;
            double otherLeft = other.getX();
            double otherRight = other.getX() + other.getWidth();

            if (newX < otherRight + minSpacing && newRight > otherLeft - minSpacing) {
                return false;
            }
        }

        // Positions left of marginX are also refused.
        return newX >= options.getMarginX();
    }

    /**
     * 图整体居中
     * 将每层水平居中于全局中心，最后整体平移保证所有节点 X >= marginX
     */
    private static void centerLayers(LayoutGraph graph, LayoutOptions options) {
        // 计算所有层级的全局最左和最右位置
        double globalMinLeft = Double.MAX_VALUE;
        // Starts at the most negative double so that any real right edge replaces it.
        double globalMaxRight = -Double.MAX_VALUE;

        for (List<LayoutNode> layer : graph.getLayers()) {
            if (layer.isEmpty()) continue;

            double[] lr = getLayerLeftRight(layer);

            if (lr[0] < globalMinLeft) {
                globalMinLeft = lr[0];
            }
            if (lr[1] > globalMaxRight) {
                globalMaxRight = lr[1];
            }
        }

        // 全局中心
        double globalCenterX = (globalMinLeft + globalMaxRight) / 2;

        // 各层独立居中于全局中心
        for (List<LayoutNode> layer : graph.getLayers()) {
            if (layer.isEmpty()) continue;

            double[] lr = getLayerLeftRight(layer);
            double layerCenterX = (lr[0] + lr[1]) / 2;

            // For example, a global extent of 50 to 450 has center 250. A layer spanning 330 to
            // 370 has center 350, so all its nodes move by -100, keeping their spacing.
            double offset = globalCenterX - layerCenterX;
            // Offsets of half a unit or less are ignored, leaving the layer where it is.
            if (Math.abs(offset) > 0.5) {
                for (LayoutNode node : layer) {
                    node.setX(node.getX() + offset);
                }
            }
        }

        // 全局 shift 保证所有节点X >= marginX
        double minX = Double.MAX_VALUE;
        // Scans all nodes after centering to find the leftmost x.
        for (List<LayoutNode> layer : graph.getLayers()) {
            for (LayoutNode node : layer) {
                if (node.getX() < minX) {
                    minX = node.getX();
                }
            }
        }

        // A single shift applied to all nodes keeps every layer's relative position while bringing
        // the leftmost node back to marginX.
        if (minX < options.getMarginX()) {
            double shift = options.getMarginX() - minX;
            for (List<LayoutNode> layer : graph.getLayers()) {
                for (LayoutNode node : layer) {
                    node.setX(node.getX() + shift);
                }
            }
        }
    }

    /**
     * 获取层的左右边界 [minLeft, maxRight]
     */
    private static double[] getLayerLeftRight(List<LayoutNode> layer) {
        // An empty layer would return MAX_VALUE and -MAX_VALUE, so callers skip empty layers.
        double minLeft = Double.MAX_VALUE;
        double maxRight = -Double.MAX_VALUE;

        for (LayoutNode node : layer) {
            if (node.getX() < minLeft) {
                minLeft = node.getX();
            }
            double right = node.getX() + node.getWidth();
            if (right > maxRight) {
                maxRight = right;
            }
        }

        return new double[]{minLeft, maxRight};
    }

    /**
     * Returns 0 for an empty layer, which initialPlacement replaces with the option's node height.
     */
    private static double getMaxHeight(List<LayoutNode> layer) {
        double max = 0;
        for (LayoutNode node : layer) {
            if (node.getHeight() > max) {
                max = node.getHeight();
            }
        }
        return max;
    }

    /**
     * Returns 0 for an empty layer; the slot width is then just nodeSpacing.
     */
    private static double getMaxWidth(List<LayoutNode> layer) {
        double max = 0;
        for (LayoutNode node : layer) {
            if (node.getWidth() > max) {
                max = node.getWidth();
            }
        }
        return max;
    }
}
