/*
 * Static helpers that read and adjust a BpmnModel's layout, plus two lookups on a GraphModel cell
 * tree. The flow lookups resolve ids through the model's element index and fall back to scanning
 * the main process's sequence flows. extractBounds is the single source of node rectangles, and
 * the center, collision and shift code all read positions through it or through GraphicInfo
 * directly. A typical sequence is to collect downstream ids with findAllDownstreamNodeIds, feed
 * them to shiftNodesDown, and then call detectCollisions to check the new layout; the shift
 * methods change the model's GraphicInfo objects in place.
 */
package kd.bos.workflow.aimodeling;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.graph.model.GraphItem;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.GraphicInfo;
import kd.bos.workflow.bpmn.model.Process;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.design.graph.model.GraphModel;

/**
 * BpmnModel / GraphModel 的图形辅助方法：
 * 顺序流查找、节点边界、下游遍历、节点平移与碰撞检测。
 */
public final class GraphModelHelper {

    private GraphModelHelper() {
    }

    /**
     * 获取节点的所有外向顺序流
     * BpmnModel: FlowNode.getOutgoingFlows() 直接返回 List<SequenceFlow>
     */
    public static List<SequenceFlow> findOutgoingFlows(FlowNode node) {
        // A null node yields a fresh empty list, so callers can iterate the result without a null
        // check.
        if (node == null) {
            return new ArrayList<SequenceFlow>(0);
        }
        return node.getOutgoingFlows();
    }

    /**
     * 获取节点的所有入向顺序流。
     * BpmnModel: FlowNode.getIncomingFlows() 直接返回 List<SequenceFlow>
     */
    public static List<SequenceFlow> findIncomingFlows(FlowNode node) {
        if (node == null) {
            return new ArrayList<SequenceFlow>(0);
        }
        return node.getIncomingFlows();
    }

    /**
     * 返回指定目标节点的所有入向顺序流。
     */
    public static List<SequenceFlow> findIncomingFlows(BpmnModel bpmnModel, String targetNodeId) {
        FlowElement element = bpmnModel.getFlowElement(targetNodeId);
        // When the id resolves to a FlowNode, its own incoming list is returned. Otherwise the
        // main process is scanned for sequence flows whose targetRef equals the id, so flows
        // inside other processes are not found on that path.
        if (element instanceof FlowNode) {
            return ((FlowNode) element).getIncomingFlows();
        }
        List<SequenceFlow> flows = new ArrayList<SequenceFlow>(8);
        for (FlowElement fe : bpmnModel.getMainProcess().getFlowElements()) {
            if (fe instanceof SequenceFlow) {
                SequenceFlow sf = (SequenceFlow) fe;
                if (targetNodeId.equals(sf.getTargetRef())) {
                    flows.add(sf);
                }
            }
        }
        return flows;
    }

    /**
     * 根据顺序流找到源节点
     * BpmnModel: bpmnModel.getFlowElement(sourceRef) 直接定位 FlowElement
     */
    public static FlowNode findFlowSource(BpmnModel bpmnModel, SequenceFlow flow) {
        // Returns null in three cases: the flow is null, its sourceRef is null, or the sourceRef
        // resolves to something other than a FlowNode.
        if (flow == null || flow.getSourceRef() == null) {
            return null;
        }
        FlowElement source = bpmnModel.getFlowElement(flow.getSourceRef());
        return (source instanceof FlowNode) ? (FlowNode) source : null;
    }

    /**
     * 获取节点的类型标识
     * BpmnModel: element.getType()，为空时返回空串
     */
    public static String getStencilType(FlowElement element) {
        if (element == null) {
            return "";
        }
        // The result is never null: a null element and a null type both give the empty string.
        return element.getType() != null ? element.getType() : "";
    }

    // ========== 2. 节点边界/坐标适配 ==========

    /**
     * 从 BpmnModel 的 GraphicInfo 提取节点左上角与右下角坐标
     * BpmnModel: bpmnModel.getGraphicInfo(id) 返回 GraphicInfo(x, y, width, height)
     * 无图形信息时返回默认边界 [0, 0, 150, 50]
     * 
     * @return double[4] = [x1, y1, x2, y2]
     */
    public static double[] extractBounds(BpmnModel bpmnModel, String elementId) {
        GraphicInfo info = bpmnModel.getGraphicInfo(elementId);
        // The fallback box stands in for nodes without graphic info. For example, x=100, y=40,
        // width=150, height=50 gives [100, 40, 250, 90].
        if (info == null) {
            return new double[] {0, 0, 150, 50};
        }
        return new double[] {
                info.getX(), info.getY(),
                info.getX() + info.getWidth(), info.getY() + info.getHeight()
        };
    }

    // ========== 3. 图遍历适配 ==========

    /**
     * 广度优先找到从给定节点出发的所有下游节点 ID（不含起始节点本身，除非存在回环）
     * BpmnModel: 遍历 flowElement.getOutgoingFlows() 获取 targetRef
     */
    public static Set<String> findAllDownstreamNodeIds(BpmnModel bpmnModel, FlowNode startNode) {
        // The start node is not seeded into visited, so it appears in the result only when a cycle
        // leads back to it. For example, A→B→C→A started at A yields {B, C, A}. Each id is
        // enqueued at most once, because it is marked visited before being queued.
        Set<String> visited = new HashSet<String>(32);
        Queue<FlowNode> queue = new LinkedList<FlowNode>();
        addOutgoingTargets(bpmnModel, startNode, queue, visited);
        while (!queue.isEmpty()) {
            FlowNode current = queue.poll();
            addOutgoingTargets(bpmnModel, current, queue, visited);
        }
        return visited;
    }

    private static void addOutgoingTargets(BpmnModel bpmnModel, FlowNode node, Queue<FlowNode> queue,
            Set<String> visited) {
        // node must be non-null. A target id that does not resolve to a FlowNode is not recorded
        // and is not expanded, so the traversal stops there.
        for (SequenceFlow flow : node.getOutgoingFlows()) {
            String targetId = flow.getTargetRef();
            if (targetId != null && !visited.contains(targetId)) {
                FlowElement target = bpmnModel.getFlowElement(targetId);
                if (target instanceof FlowNode) {
                    visited.add(targetId);
                    queue.add((FlowNode) target);
                }
            }
        }
    }

    /**
     * 向下移动一组节点及指向它们的顺序流的航点
     * BpmnModel: 更新 GraphicInfo 的 y + 顺序流航点的 y
     */
    public static void shiftNodesDown(BpmnModel bpmnModel, Set<String> downstreamIds, double offset) {
        // Nodes without graphic info are skipped. A negative offset moves nodes up.
        for (String nodeId : downstreamIds) {
            GraphicInfo info = bpmnModel.getGraphicInfo(nodeId);
            if (info != null) {
                info.setY(info.getY() + offset);
            }
        }
        // 同步更新目标为这些节点的顺序流的 waypoints
        Process process = bpmnModel.getMainProcess();
        for (FlowElement element : process.getFlowElements()) {
            if (element instanceof SequenceFlow) {
                SequenceFlow flow = (SequenceFlow) element;
                // Flows are selected by target only. A flow between two shifted nodes moves once,
                // and a flow from a shifted node to an unshifted one is left as it is.
                if (downstreamIds.contains(flow.getTargetRef())) {
                    shiftFlowWaypoints(bpmnModel, flow.getId(), offset);
                }
            }
        }
    }

    private static void shiftFlowWaypoints(BpmnModel bpmnModel, String flowId, double offset) {
        List<GraphicInfo> waypoints = bpmnModel.getFlowLocationGraphicInfo(flowId);
        if (waypoints != null) {
            // Every waypoint of the flow, including both end points, moves by the same offset.
            for (GraphicInfo wp : waypoints) {
                wp.setY(wp.getY() + offset);
            }
        }
    }

    // ========== 4. 碰撞检测适配 ==========

    /**
     * 检测与给定矩形区域碰撞的所有节点
     * BpmnModel: 遍历主流程所有 FlowNode 的 GraphicInfo
     * 
     * @return 碰撞的节点列表 (可能为空)
     */
    public static java.util.List<FlowNode> detectCollisions(BpmnModel bpmnModel,
            double ulx, double uly, double lrx, double lry, String excludeId) {
        List<FlowNode> collisions = new ArrayList<FlowNode>(8);
        Process process = bpmnModel.getMainProcess();

        for (FlowElement element : process.getFlowElements()) {
            // Only FlowNode elements in the main process are tested, and the excluded id lets a
            // caller skip the node it is placing.
            if (element instanceof SequenceFlow || !(element instanceof FlowNode)) {
                continue;
            }
            if (excludeId != null && excludeId.equals(element.getId())) {
                continue;
            }
            double[] b = extractBounds(bpmnModel, element.getId());
            // 两矩形在 X、Y 两个方向上的投影均有重叠即为相交
            if (ulx < b[2] && lrx > b[0] && uly < b[3] && lry > b[1]) {
                collisions.add((FlowNode) element);
            }
        }
        return collisions;
    }

    // ========== 5. 碰撞修复坐标操作 ==========

    /**
     * 获取节点中心 X 坐标
     * BpmnModel: GraphicInfo 的中心 = x + width / 2
     */
    public static double getCenterX(BpmnModel bpmnModel, String elementId) {
        double[] b = extractBounds(bpmnModel, elementId);
        // A node without graphic info resolves to the default box, so its center is (75, 25).
        return (b[0] + b[2]) / 2.0;
    }

    /**
     * 获取节点中心 Y 坐标
     * BpmnModel: GraphicInfo 的中心 = y + height / 2
     */
    public static double getCenterY(BpmnModel bpmnModel, String elementId) {
        double[] b = extractBounds(bpmnModel, elementId);
        return (b[1] + b[3]) / 2.0;
    }

    /**
     * 向右移动所有 X > threshold 的节点（顺序流不移动）
     * BpmnModel: 更新 GraphicInfo 的 x 坐标
     */
    public static void shiftNodesRight(BpmnModel bpmnModel, double threshold, double offset) {
        Process process = bpmnModel.getMainProcess();
        for (FlowElement element : process.getFlowElements()) {
            if (element instanceof SequenceFlow) {
                continue;
            }
            GraphicInfo info = bpmnModel.getGraphicInfo(element.getId());
            // The left edge x is compared against the threshold, not the center. A node whose x
            // equals the threshold stays where it is, and flow waypoints are not updated.
            if (info != null && info.getX() > threshold) {
                info.setX(info.getX() + offset);
            }
        }
    }

    // ========== GraphModel 版方法 ==========

    /**
     * 获取节点的类型标识 (GraphCell 版)
     */
    public static String getStencilType(GraphCell cell) {
        if (cell == null || cell.getStencil() == null) {
            return "";
        }
        // Returns the stencil id, or an empty string when the cell or its stencil is missing.
        return cell.getStencil().getId();
    }

    /**
     * 根据顺序流找到源节点 (GraphModel 版)
     */
    public static GraphCell findFlowSource(GraphModel graphModel, GraphCell flow) {
        // flow must be non-null. Only the root's direct child shapes are searched, and the first
        // non-edge cell whose outgoing items include the flow's resourceId is returned.
        String flowId = flow.getResourceId();
        List<GraphCell> children = graphModel.getRootCell().getChildShapes();
        for (GraphCell cell : children) {
            if (!cell.isEdge()) {
                for (GraphItem item : cell.getOutgoing()) {
                    if (flowId.equals(item.getResourceId())) {
                        return cell;
                    }
                }
            }
        }
        return null;
    }

}
