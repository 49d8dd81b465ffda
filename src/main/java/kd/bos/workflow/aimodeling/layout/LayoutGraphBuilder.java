/*
 * Converts a workflow GraphModel into a LayoutGraph of sized nodes and edges, and later writes the
 * computed layout back into the same model. buildFrom makes two passes over the root cell's child
 * shapes. The first pass turns each non-edge cell into a LayoutNode, sized from its bounds or from
 * a per-type default. The second pass turns edge cells into LayoutEdges, but only when both ends
 * match nodes from the first pass. applyLayout runs after the layout steps and matches cells by
 * resource id. It sets each real node's bounds, copies each edge's bend points into its dockers
 * and bounds, and rewrites the edge style's connection points.
 */
package kd.bos.workflow.aimodeling.layout;

import java.util.List;

import kd.bos.workflow.aimodeling.GraphModelHelper;
import kd.bos.workflow.bpmn.graph.model.GraphBound;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.graph.model.GraphPoint;
import kd.bos.workflow.design.graph.model.GraphModel;

/**
 * LayoutGraph 构建器：
 * - buildFrom: 从 GraphModel 构建 LayoutGraph
 * - applyLayout: 将布局结果写回 GraphModel（含连线的 dockers）
 */
public final class LayoutGraphBuilder {

    /**
     * Blocks instantiation; every member is static.
     */
    private LayoutGraphBuilder() {
    }

    /**
     * 从 GraphModel 构建 LayoutGraph
     * 保留原始宽高用于后续布局和回写
     *
     * @param graphModel 图模型
     * @return LayoutGraph
     */
    public static LayoutGraph buildFrom(GraphModel graphModel) {
        LayoutGraph graph = new LayoutGraph();

        GraphCell root = graphModel.getRootCell();
        // A missing root or child list gives an empty graph, not null.
        if (root == null || root.getChildShapes() == null) {
            return graph;
        }

        List<GraphCell> children = root.getChildShapes();

        // 第一遍：创建 LayoutNode（记录原始宽高）
        for (GraphCell cell : children) {
            // All nodes are added before the edge pass, because edges look up both ends by id
            // through graph.getNode.
            if (!cell.isEdge()) {
                String type = GraphModelHelper.getStencilType(cell);
                // Keeps the cell's drawn size when its bounds parse to a positive width and
                // height; otherwise uses a type default.
                double[] size = readActualSize(cell, type);
                LayoutNode node = new LayoutNode(cell.getResourceId(), type, size[0], size[1]);
                graph.addNode(node);
            }
        }

        // 第二遍：创建 LayoutEdge
        for (GraphCell cell : children) {
            // Edge cells without a target are skipped. The source is not read from the cell but
            // resolved by GraphModelHelper.findFlowSource, and a null result drops the edge.
            if (cell.isEdge() && cell.getTarget() != null) {
                String targetId = cell.getTarget().getResourceId();
                GraphCell sourceCell = GraphModelHelper.findFlowSource(graphModel, cell);
                if (sourceCell == null) {
                    continue;
                }
                String sourceId = sourceCell.getResourceId();

                LayoutNode sourceNode = graph.getNode(sourceId);
                LayoutNode targetNode = graph.getNode(targetId);

                // The edge is kept only when both ids match nodes added in the first pass; any
                // other edge stays out of the layout and gets no dockers on write-back.
                if (sourceNode != null && targetNode != null) {
                    LayoutEdge edge = new LayoutEdge(cell.getResourceId(), sourceNode, targetNode);
                    graph.addEdge(edge);
                }
            }
        }

        return graph;
    }

    /**
     * 将布局结果应用到 GraphModel
     * 跳过 dummy 节点
     * 写回边的控制点并默认使用中间连点
     *
     * @param graph      布局图
     * @param graphModel 原始图模型
     */
    public static void applyLayout(LayoutGraph graph, GraphModel graphModel) {
        // 写回节点位置
        for (LayoutNode node : graph.getNodes()) {
            // Dummy nodes made during layout have no cell in the model, so nothing is written for
            // them.
            if (node.isDummy()) {
                continue; // 跳过 dummy 节点
            }

            // Model cells that are not in the layout graph, or that were removed, keep their old
            // bounds.
            GraphCell cell = graphModel.getGraphCell(node.getId());
            if (cell == null) {
                continue;
            }

            GraphBound bounds = new GraphBound();
            // Bounds are stored as strings, from (x, y) to (x + width, y + height). For example,
            // x=40, y=100, width 150 and height 50 give "40.0","100.0" to "190.0","150.0".
            bounds.setUpperLeft(new GraphPoint(String.valueOf(node.getX()), String.valueOf(node.getY())));
            bounds.setLowerRight(new GraphPoint(
                    String.valueOf(node.getX() + node.getWidth()),
                    String.valueOf(node.getY() + node.getHeight())
            ));
            cell.setBounds(bounds);
        }

        // 写回边的控制点并默认使用中间连点
        for (LayoutEdge edge : graph.getEdges()) {
            GraphCell cell = graphModel.getGraphCell(edge.getId());
            if (cell == null) {
                continue;
            }

            // Bend points only exist on edges that were restored after long-edge splitting; other
            // edges get an empty docker list.
            List<GraphPoint> dockers = edge.getBendPoints();
            cell.setDockers(dockers);

            // 同时更新 bounds
            if (!dockers.isEmpty()) {
                // With no dockers, the edge keeps whatever bounds it already had.
                cell.setBounds(computeEdgeBounds(dockers));
            }

            // 强制锚点到图元顶部/底部中间
            cell.setStyle(applyConnectionPoints(cell.getStyle()));
        }
    }

    /**
     * 应用连接点约束到样式字符串
     * 公式: exitX=0.5;exitY=1;entryX=0.5;entryY=0;
     * 移除已有的锚点约束，然后强制使用中间垂直连点
     */
    private static String applyConnectionPoints(String style) {
        // A null style is treated as empty, so the result holds only the four connection keys.
        if (style == null) {
            style = "";
        }
        // 移除已有的连接点约束
        style = style.replaceAll("exitX=[^;]*;?", "");
        style = style.replaceAll("exitY=[^;]*;?", "");
        style = style.replaceAll("entryX=[^;]*;?", "");
        style = style.replaceAll("entryY=[^;]*;?", "");
        // 确保以分号结尾
        if (!style.endsWith(";") && !style.isEmpty()) {
            style = style + ";";
        }
        // 强制使用中间连点 (图元底部中心 → 图元顶部中心)
        style = style + "exitX=0.5;exitY=1;entryX=0.5;entryY=0;";
        return style;
    }

    /**
     * 从 dockers 计算 bounds（连线的包围盒）
     */
    private static GraphBound computeEdgeBounds(List<GraphPoint> dockers) {
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE;
        double maxX = Double.MIN_VALUE, maxY = Double.MIN_VALUE;
        // Takes the smallest and largest x and y over all dockers. For example, (100,50),
        // (100,200) and (300,200) give the box (100,50) to (300,200).
        for (GraphPoint p : dockers) {
            // A non-numeric coordinate throws NumberFormatException out of applyLayout, since
            // nothing here catches it.
            double px = Double.parseDouble(p.getX());
            double py = Double.parseDouble(p.getY());
            if (px < minX) minX = px;
            if (py < minY) minY = py;
            if (px > maxX) maxX = px;
            if (py > maxY) maxY = py;
        }
        GraphBound bounds = new GraphBound();
        bounds.setUpperLeft(new GraphPoint(String.valueOf(minX), String.valueOf(minY)));
        bounds.setLowerRight(new GraphPoint(String.valueOf(maxX), String.valueOf(maxY)));
        return bounds;
    }

    /**
     * 从 cell 的 bounds 读取实际宽高，bounds 无效或缺失时 fallback 到类型默认值
     *
     * @param cell 图单元
     * @param type 节点类型（用于 fallback 默认值）
     * @return double[]{width, height}
     */
    private static double[] readActualSize(GraphCell cell, String type) {
        GraphBound bounds = cell.getBounds();
        // All three parts must be present; otherwise the type default is used.
        if (bounds != null
                && bounds.getUpperLeft() != null
                && bounds.getLowerRight() != null) {
            try {
                double ulx = Double.parseDouble(bounds.getUpperLeft().getX());
                double uly = Double.parseDouble(bounds.getUpperLeft().getY());
                double lrx = Double.parseDouble(bounds.getLowerRight().getX());
                double lry = Double.parseDouble(bounds.getLowerRight().getY());
                double w = lrx - ulx;
                double h = lry - uly;
                // A zero or negative width or height falls back to the default. For example,
                // upper-left (10,20) and lower-right (160,70) give 150x50.
                if (w > 0 && h > 0) {
                    return new double[]{w, h};
                }
            } catch (NumberFormatException e) {
                // bounds 解析失败，fallback 到默认值
            }
        }
        // A type matching neither check, including null, gets 150x50.
        return resolveDefaultSize(type);
    }

    /**
     * 根据节点类型返回默认尺寸（网关/事件等非任务节点使用不同尺寸）
     */
    private static double[] resolveDefaultSize(String type) {
        // 网关 → 40x40
        if (isGatewayType(type)) {
            return new double[]{40, 40};
        }
        // 事件 → 30x30
        if (isEventType(type)) {
            return new double[]{30, 30};
        }
        // 任务/默认 → 150x50
        return new double[]{150, 50};
    }

    /**
     * An exact name match is required, so a null type is not a gateway.
     */
    private static boolean isGatewayType(String type) {
        return "ExclusiveGateway".equals(type)
                || "ParallelGateway".equals(type)
                || "InclusiveGateway".equals(type)
                || "EventGateway".equals(type);
    }

    /**
     * A prefix or substring match: for example, "EndEvent" counts as an event and gets 30x30,
     * while null does not.
     */
    private static boolean isEventType(String type) {
        return type != null && (
                type.startsWith("Start")
                        || type.startsWith("End")
                        || type.contains("Catch")
                        || type.contains("Throw")
                        || type.contains("Boundary")
        );
    }
}
