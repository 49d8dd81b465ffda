/*
 * Computes bend points for every edge whose endpoints are both real nodes, using node coordinates
 * already set by placement. Each edge is handled in one of three ways. Reversed edges get a detour
 * to the right of both nodes. Edges that already carry bend points are turned into axis-parallel
 * segments through them. The rest get a direct or three-segment path from the source's bottom
 * centre to the target's top centre. Points are written into the edge's own bend point list as
 * GraphPoint objects holding coordinates as strings.
 */
package kd.bos.workflow.aimodeling.layout;

import java.util.ArrayList;
import java.util.List;

import kd.bos.workflow.bpmn.graph.model.GraphPoint;

/**
 * 边路由 — 正交直角折线路由
 * <p>
 * 为每条边计算正交路由路径（仅水平和垂直线段），
 * 在层间间隙的中间位置创建拐点。
 * 回边和长边需要特殊的路由。
 * </p>
 */
public final class EdgeRouter {

    private EdgeRouter() {}

    /**
     * 为所有边计算路由路径
     *
     * @param graph   布局图
     * @param options 布局选项
     */
    public static void routeEdges(LayoutGraph graph, LayoutOptions options) {
        for (LayoutEdge edge : graph.getEdges()) {
            // 跳过虚拟边
            if (edge.getSource().isDummy() || edge.getTarget().isDummy()) {
                // Edges touching a dummy node at either end are skipped.
                continue;
            }
            routeEdge(edge, options);
        }
    }

    /**
     * 为单条边计算路由
     */
    private static void routeEdge(LayoutEdge edge, LayoutOptions options) {
        LayoutNode source = edge.getSource();
        LayoutNode target = edge.getTarget();

        double srcCenterX = source.getCenterX();
        // Edges leave from the bottom centre of the source and enter at the top centre of the
        // target, so paths run downward.
        double srcBottomY = source.getY() + source.getHeight();
        double tgtCenterX = target.getCenterX();
        double tgtTopY = target.getY();

        List<GraphPoint> dockers = edge.getBendPoints();

        // 反转边（回边）特殊处理
        if (edge.isReversed()) {
            // Existing points are dropped so the back edge route is built from scratch.
            dockers.clear();
            routeBackEdge(dockers, source, target);
            return;
        }

        // 长边已经有拐点，只需连接真正的源和目标到拐点
        if (!dockers.isEmpty()) {
            // Non-empty bend points at this stage are treated as intermediate points of a long
            // edge and kept between the real endpoints.
            routeLongEdge(dockers, srcCenterX, srcBottomY, tgtCenterX, tgtTopY);
            return;
        }

        // 普通短边路由
        routeShortEdge(dockers, srcCenterX, srcBottomY, tgtCenterX, tgtTopY);
    }

    /**
     * 短边路由 — 简单正交折线
     */
    private static void routeShortEdge(List<GraphPoint> dockers,
                                       double srcCenterX, double srcBottomY,
                                       double tgtCenterX, double tgtTopY) {
        // 如果源和目标 X 偏差很小，使用直线
        double xDiff = Math.abs(srcCenterX - tgtCenterX);
        // Centres less than 1 unit apart count as one column, giving a two-point vertical line.
        if (xDiff < 1.0) {
            // 直线连接，只需起点和终点
            dockers.add(point(srcCenterX, srcBottomY));
            dockers.add(point(tgtCenterX, tgtTopY));
        } else {
            // 正交折线：源出口 -> 垂直下移到中间 -> 水平移到目标列 -> 垂直下移到目标入口
            double midY = (srcBottomY + tgtTopY) / 2.0;
            // Otherwise the turn happens halfway down the gap; e.g. source (100,60) and target
            // (200,120) give midY 90 and points (100,60), (100,90), (200,90), (200,120).
            dockers.add(point(srcCenterX, srcBottomY));   // 源出口
            dockers.add(point(srcCenterX, midY));          // 向下到中间
            dockers.add(point(tgtCenterX, midY));          // 水平到目标列
            dockers.add(point(tgtCenterX, tgtTopY));       // 向下到目标入口
        }
    }

    /**
     * 长边路由 — 经过中间拐点的折线
     */
    private static void routeLongEdge(List<GraphPoint> dockers,
                                      double srcCenterX, double srcBottomY,
                                      double tgtCenterX, double tgtTopY) {
        // 已有的 dockers 点转换为 double 数组
        List<double[]> rawPoints = new ArrayList<>(16);
        // Existing points are parsed back from their string coordinates before the list is cleared
        // and rebuilt.
        for (GraphPoint p : dockers) {
            rawPoints.add(new double[]{
                Double.parseDouble(p.getX()),
                Double.parseDouble(p.getY())
            });
        }
        dockers.clear();

        // 构建完整路径: 源 -> 拐点... -> 目标
        List<double[]> fullPath = new ArrayList<>(16);
        fullPath.add(new double[]{srcCenterX, srcBottomY});
        fullPath.addAll(rawPoints);
        fullPath.add(new double[]{tgtCenterX, tgtTopY});

        // 转换为正交折线（相邻两点之间插入水平线段）
        dockers.add(point(fullPath.get(0)[0], fullPath.get(0)[1]));
        // Each consecutive pair is joined directly when it is already within 1 unit horizontally
        // or vertically; otherwise it is joined by a vertical-horizontal-vertical step turning at
        // mid height.
        for (int i = 1; i < fullPath.size(); i++) {
            double prevX = fullPath.get(i - 1)[0];
            double prevY = fullPath.get(i - 1)[1];
            double currX = fullPath.get(i)[0];
            double currY = fullPath.get(i)[1];

            double xDiff = Math.abs(currX - prevX);
            double yDiff = Math.abs(currY - prevY);

            if (xDiff < 1.0 || yDiff < 1.0) {
                // 已是水平或垂直线段
                dockers.add(point(currX, currY));
            } else {
                // 插入中间拐点，形成正交折线
                double midY = (prevY + currY) / 2.0;
                // E.g. from (100,60) to (180,140): midY 100 adds (100,100), (180,100), (180,140).
                dockers.add(point(prevX, midY));
                dockers.add(point(currX, midY));
                dockers.add(point(currX, currY));
            }
        }
    }

    /**
     * 反转边（回边）路由
     * <p>
     * 回边经过两节点右侧的绕道连接源和目标，让出空间。
     * </p>
     */
    private static void routeBackEdge(List<GraphPoint> dockers,
                                      LayoutNode source, LayoutNode target) {
        double srcCenterX = source.getCenterX();
        double srcBottomY = source.getY() + source.getHeight();
        double tgtCenterX = target.getCenterX();
        double tgtTopY = target.getY();

        // 向右绕行的偏移量
        double detour = 50;
        double srcRight = source.getX() + source.getWidth();
        double tgtRight = target.getX() + target.getWidth();
        // The vertical bypass runs 50 units right of whichever node reaches further right; e.g.
        // right edges at 100 and 120 give bypassX 170.
        double bypassX = Math.max(srcRight, tgtRight) + detour;

        // 回边路径: 源出口 -> 下移少许 -> 向右偏移 -> 沿右侧移动 -> 向左 -> 目标入口
        double exitY = srcBottomY + 20;
        // Short 20-unit stubs below the source and above the target put the horizontal legs
        // outside both nodes.
        double entryY = tgtTopY - 20;

        // Six points in order: down from the source, right to the bypass, vertically along it,
        // left to the target column, then into the target top.
        dockers.add(point(srcCenterX, srcBottomY));     // 源出口
        dockers.add(point(srcCenterX, exitY));           // 向下微移
        dockers.add(point(bypassX, exitY));              // 向右绕道
        dockers.add(point(bypassX, entryY));             // 沿右侧移动
        dockers.add(point(tgtCenterX, entryY));          // 向左到目标列
        dockers.add(point(tgtCenterX, tgtTopY));         // 向下到目标入口
    }

    /**
     * 创建坐标点
     */
    private static GraphPoint point(double x, double y) {
        // Coordinates are stored as strings, e.g. 150.0 becomes "150.0"; routeLongEdge parses them
        // back with Double.parseDouble.
        return new GraphPoint(String.valueOf(x), String.valueOf(y));
    }
}
