package kd.bos.workflow.aimodeling.action.handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.AILayoutCalculator;
import kd.bos.workflow.aimodeling.BpmnElementFactory;
import kd.bos.workflow.aimodeling.GraphModelHelper;
import kd.bos.workflow.aimodeling.action.AIActionResult;
import kd.bos.workflow.aimodeling.action.AIAddNodeAction;
import kd.bos.workflow.aimodeling.action.AddNodeRelation;
import kd.bos.workflow.aimodeling.model.AIAuditTask;
import kd.bos.workflow.aimodeling.model.AIDecisionOption;
import kd.bos.workflow.aimodeling.model.AIFlowNode;
import kd.bos.workflow.aimodeling.model.AIJointAuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.GraphicInfo;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.StartEvent;
import kd.bos.workflow.bpmn.model.UserTask;

/**
 * ADD_NODE 指令处理器
 * <p>
 * 根据 source 节点和 target 节点之间的连线关系，执行串行插入或条件分支插入：
 * <ul>
 *   <li><b>串行插入</b>（source→target 有直连线且 relation=serial）：
 *       在 source 和 target 之间插入新节点，复用原连线，建立 source→newNode→target</li>
 *   <li><b>条件分支插入</b>（relation=branch）：
 *       从 sourceNode 分出新分支，放置在 sourceNode 同一水平线上（水平避让），
 *       创建 source→newNode 和 newNode→target 新连线，保留 source→target 原连线不变</li>
 * </ul>
 * 支持自动检测审批节点的 decisions 配置，缺省时填充同意/驳回默认决策。
 */
public class AddNodeHandler {

    /**
     * Handler for ADD_NODE. A missing relation means serial, which needs a direct source→target
     * flow; branch never does.
     */
    private static final Log log = LogFactory.getLog(AddNodeHandler.class);


    /**
     * 处理 ADD_NODE 指令
     *
     * @param addCmd    AddNode 指令对象
     * @param bpmnModel BpmnModel 对象
     * @return 操作结果
     */
    public AIActionResult handle(AIAddNodeAction addCmd, BpmnModel bpmnModel) {
        // 1. 参数校验 — 获取 source 和 target
        String sourceNodeId = addCmd.getSourceNodeId();
        // Checks run in this order, so the first missing field or missing node is the one
        // reported.
        if (sourceNodeId == null || sourceNodeId.isEmpty()) {
            return AIActionResult.fail(ResManager.loadKDString("ADD_NODE指令缺少sourceNodeId", "AddNodeHandler_1", "bos-wf-formplugin", new Object[0]));
        }

        String targetNodeId = addCmd.getTargetNodeId();
        if (targetNodeId == null || targetNodeId.isEmpty()) {
            return AIActionResult.fail(ResManager.loadKDString("ADD_NODE指令缺少targetNodeId", "AddNodeHandler_2", "bos-wf-formplugin", new Object[0]));
        }

        AIFlowNode nodeDef = addCmd.getNodeDef();
        if (nodeDef == null) {
            return AIActionResult.fail(ResManager.loadKDString("ADD_NODE指令缺少nodeDefinition", "AddNodeHandler_3", "bos-wf-formplugin", new Object[0]));
        }

        // 获取 source 和 target 节点
        FlowElement sourceElement = bpmnModel.getFlowElement(sourceNodeId);
        FlowElement targetElement = bpmnModel.getFlowElement(targetNodeId);

        if (sourceElement == null) {
            return AIActionResult.fail(String.format(ResManager.loadKDString("找不到上游节点(sourceNodeId): %s", "AddNodeHandler_4", "bos-wf-formplugin", new Object[0]), sourceNodeId));
        }
        if (targetElement == null) {
            return AIActionResult.fail(String.format(ResManager.loadKDString("找不到下游节点(targetNodeId): %s", "AddNodeHandler_5", "bos-wf-formplugin", new Object[0]), targetNodeId));
        }
        if (!(sourceElement instanceof FlowNode)) {
            return AIActionResult.fail(String.format(ResManager.loadKDString("上游节点 %s 不是FlowNode类型", "AddNodeHandler_6", "bos-wf-formplugin", new Object[0]), sourceNodeId));
        }
        if (!(targetElement instanceof FlowNode)) {
            return AIActionResult.fail(String.format(ResManager.loadKDString("下游节点 %s 不是FlowNode类型", "AddNodeHandler_7", "bos-wf-formplugin", new Object[0]), targetNodeId));
        }

        FlowNode sourceNode = (FlowNode) sourceElement;

        // 2. 确定关系类型
        AddNodeRelation relation = addCmd.getRelation();
        // A command with no relation is treated as a serial insert.
        if (relation == null) {
            relation = AddNodeRelation.SERIAL;
        }

        // A branch insert never needs an existing source→target flow, so the direct-flow check
        // below is skipped.
        if (relation == AddNodeRelation.BRANCH) {
            // 条件分支插入：始终允许，无需检查直连线
            return insertBranch(sourceNode, targetNodeId, nodeDef, bpmnModel);
        }

        // 串行插入：检查 source→target 是否有直连线
        SequenceFlow directFlow = findDirectFlow(sourceNode, targetNodeId);
        if (directFlow == null) {
            return AIActionResult.fail(String.format(ResManager.loadKDString("节点 %1$s 和 %2$s 之间不存在直连线，无法进行串行插入。请确认是否需要对这两个节点添加一个新的分支？", "AddNodeHandler_8", "bos-wf-formplugin", new Object[0]), sourceNodeId, targetNodeId));
        }

        // flowReuse decides which end of the existing flow is kept. 2 keeps the target end; any
        // other value keeps the source end.
        return insertSerial(sourceNode, targetNodeId, nodeDef, bpmnModel, addCmd.getFlowReuse());
    }


    // ========== 串行插入 ==========

    /**
     * 串行插入新节点到 source 和 target 之间
     * <p>
     * 新节点放在 source 正下方，复用 source→target 原连线，
     * 再新建一条连线，构成 source→newNode→target
     *
     * @param sourceNode  上游节点
     * @param targetNodeId 下游节点 ID
     * @param nodeDef     新节点定义
     * @param bpmnModel   BpmnModel 对象
     * @param flowReuse   2=将原连线搬迁为 newNode→target 并新建 source→newNode，其他值=将原连线重定向为 source→newNode 并新建 newNode→target
     * @return 操作结果
     */
    private AIActionResult insertSerial(FlowNode sourceNode, String targetNodeId,
                                          AIFlowNode nodeDef, BpmnModel bpmnModel, int flowReuse) {
        String sourceNodeId = sourceNode.getId();
        // 获取 source 和 target 节点坐标
        double[] sourceBounds = GraphModelHelper.extractBounds(bpmnModel, sourceNodeId);
        double[] targetBounds = GraphModelHelper.extractBounds(bpmnModel, targetNodeId);

        // ========== 布局策略：直接放置到 source 正下方 ==========
        int height = 50;
        int width = 150;
        // Joint audit nodes are 162 wide; all other nodes are 150. Height is always 50.
        if (nodeDef instanceof AIJointAuditTask) {
            width = 162;
        }

        // newX = 上游节点中心 X - 节点宽度/2
        double sourceCenterX = (sourceBounds[0] + sourceBounds[2]) / 2.0;
        // Centres the new node under the source. For example, source bounds [100, 0, 250, 50] give
        // centre 175, so newX = 100 at width 150, or 94 at width 162.
        double newX = sourceCenterX - width / 2.0;

        // Bounds arrays are laid out as [left, top, right, bottom], so index 3 is the source
        // bottom and index 1 is the target top.
        double srcBottom = sourceBounds[3];
        double tgtTop = targetBounds[1];
        double newY;

        if (AILayoutCalculator.hasEnoughVerticalSpace(srcBottom, tgtTop, height)) {
            // 空间充足：放在 source 与 target 之间
            newY = AILayoutCalculator.calcSerialInsertY(srcBottom, tgtTop, height);
        } else {
            // 空间不足：下游节点整体下移，新节点放在 source 正下方
            double shift = AILayoutCalculator.calcVerticalShiftAmount(height);
            // Every node downstream of the source is shifted, not only the target, so the rest of
            // the flow moves down together.
            Set<String> downstreamIds = GraphModelHelper.findAllDownstreamNodeIds(bpmnModel, sourceNode);
            GraphModelHelper.shiftNodesDown(bpmnModel, downstreamIds, shift);
            // newY 按 source 底部计算，不使用下移后的下游坐标
            newY = srcBottom + 100.0;
        }

        // 当 decisions 未设置时，为 auditTask 自动填充默认决策（同意/驳回）
        ensureAuditTaskDefaultDecisions(nodeDef, bpmnModel);

        // 创建新节点
        FlowNode newNode = BpmnElementFactory.createFlowNode(nodeDef, bpmnModel);
        // The default decisions were put on nodeDef before the factory call above, so the new node
        // is created with them.
        String newNodeId = newNode.getId();
        // The node is added to the model before any flow refers to its id.
        BpmnElementFactory.addFlowNodeToModel(bpmnModel, newNode, newX, newY, width, height);

        // Only newly created ids are listed. A reused flow keeps its id and is not added.
        List<String> addedIds = new ArrayList<>(8);
        addedIds.add(newNodeId);

        SequenceFlow directFlow = findDirectFlow(sourceNode, targetNodeId);
        // Waypoints are replaced with an empty list rather than left as they were. The old bend
        // points belong to the old endpoints.
        if (directFlow != null) {
            // 清空原连线的 waypoint，连线端点改变后旧折线不再适用
            bpmnModel.removeFlowGraphicInfoList(directFlow.getId());
            bpmnModel.addFlowGraphicInfoList(directFlow.getId(), new ArrayList<GraphicInfo>(0));
        }

        // The existing flow now starts at newNode and still ends at the target. A new flow covers
        // source→newNode.
        if (directFlow != null && flowReuse == 2) {
            // 将已有的 source→target 迁移为 newNode→target
            resourceFlow(bpmnModel, directFlow, newNodeId);
            // 新建 source→newNode 流
            SequenceFlow newFlowToNew = BpmnElementFactory.createSequenceFlow(sourceNodeId, newNodeId, bpmnModel);
            // A null waypoint list means the new flow is drawn without bend points.
            BpmnElementFactory.addSequenceFlowToModel(bpmnModel, newFlowToNew, null);
            addedIds.add(newFlowToNew.getId());
        } else if (directFlow != null) {
            // 将已有的 source→target 转为 source→newNode
            retargetFlow(bpmnModel, directFlow, newNodeId);
            // 新建 newNode→target 流
            SequenceFlow newFlowToTarget = BpmnElementFactory.createSequenceFlow(newNodeId, targetNodeId, bpmnModel);
            BpmnElementFactory.addSequenceFlowToModel(bpmnModel, newFlowToTarget, null);
            addedIds.add(newFlowToTarget.getId());
        } else {
            // source 无直连 target：新建两条流（source→newNode→target）
            SequenceFlow flowToNew = BpmnElementFactory.createSequenceFlow(sourceNodeId, newNodeId, bpmnModel);
            BpmnElementFactory.addSequenceFlowToModel(bpmnModel, flowToNew, null);
            addedIds.add(flowToNew.getId());

            SequenceFlow flowToTarget = BpmnElementFactory.createSequenceFlow(newNodeId, targetNodeId, bpmnModel);
            BpmnElementFactory.addSequenceFlowToModel(bpmnModel, flowToTarget, null);
            addedIds.add(flowToTarget.getId());
        }

        AIActionResult result = AIActionResult.ok(
                String.format(ResManager.loadKDString("成功在 %1$s → %2$s 之间插入节点 %3$s", "AddNodeHandler_9", "bos-wf-formplugin", new Object[0]), sourceNodeId, targetNodeId, newNodeId));
        result.setAddedNodeIds(addedIds);
        result.setNeedRefresh(true);
        return result;
    }

    // ========== 条件分支插入 ==========

    /**
     * 从 sourceNode 分出新的条件分支
     * <p>
     * 新节点与 sourceNode 处于同一 Y 坐标，X 坐标水平避让已有节点。
     * 创建 sourceNode→newNode 新连线，并创建 newNode→target 连线（带折线 waypoint），
     * 保留 sourceNode 现有连线
     * <p>
     * newNode 到 target 的路线由 3 个 waypoint 构成：
     * <ol>
     *   <li>newNode 底边中点</li>
     *   <li>垂直向下至 target 中心高度</li>
     *   <li>水平移至 target 靠近 newNode 一侧的边缘</li>
     * </ol>
     *
     * @param sourceNode  分支起点（条件节点）
     * @param targetNodeId 新分支汇入的目标节点 ID
     * @param nodeDef     新分支节点定义
     * @param bpmnModel   BpmnModel 对象
     * @return 操作结果
     */
    private AIActionResult insertBranch(FlowNode sourceNode, String targetNodeId,
                                          AIFlowNode nodeDef, BpmnModel bpmnModel) {
        String sourceNodeId = sourceNode.getId();
        // 获取 source 和 target 的坐标信息
        double[] sourceBounds = GraphModelHelper.extractBounds(bpmnModel, sourceNodeId);
        double[] targetBounds = GraphModelHelper.extractBounds(bpmnModel, targetNodeId);

        // ========== 布局策略：与 sourceNode 同一 Y，水平避让 ==========
        // Y = sourceNode 的 Y（与上游同一水平线）
        double newY = sourceBounds[1];
        // X = 优先尝试左侧，左侧不可用则尝试右侧
        double newX = findNonOverlappingX(bpmnModel, sourceBounds, 150, 50, newY, null);

        // 当 decisions 未设置时，为 auditTask 自动填充默认决策（同意/驳回）
        ensureAuditTaskDefaultDecisions(nodeDef, bpmnModel);

        // 创建新节点
        FlowNode newNode = BpmnElementFactory.createFlowNode(nodeDef, bpmnModel);
        String newNodeId = newNode.getId();
        // A branch node is always 150x50, even for joint audit tasks. The routing below uses 75
        // and 50 for that reason.
        BpmnElementFactory.addFlowNodeToModel(bpmnModel, newNode, newX, newY, 150.0, 50.0);

        List<String> addedIds = new ArrayList<>(8);
        addedIds.add(newNodeId);

        // 创建 source→newNode 连线（无 waypoint）
        SequenceFlow flowToNew = BpmnElementFactory.createSequenceFlow(sourceNodeId, newNodeId, bpmnModel);
        BpmnElementFactory.addSequenceFlowToModel(bpmnModel, flowToNew, null);
        addedIds.add(flowToNew.getId());

        // ========== 折线路由：newNode → target ==========
        // 节点中心（150x50）
        double newNodeCenterX = newX + 75.0;
        double newNodeBottomY = newY + 50;
        double tgtCenterY = (targetBounds[1] + targetBounds[3]) / 2.0;
        double sourceCenterX = (sourceBounds[0] + sourceBounds[2]) / 2.0;
        // 判断 newNode 在 source 左侧还是右侧，决定 target 的连接边
        boolean isLeft = newX + 75.0 < sourceCenterX;
        double tgtConnX = isLeft ? targetBounds[0] : targetBounds[2];

        // For example, newX = 100, newY = 100 and target [400, 300, 550, 350] give the points
        // (175, 150), (175, 325) and (400, 325).
        List<GraphicInfo> waypoints = Arrays.asList(
            BpmnElementFactory.createGraphicInfo(newNodeCenterX, newNodeBottomY, 0.0, 0.0),   // 1. newNode 底边中点
            BpmnElementFactory.createGraphicInfo(newNodeCenterX, tgtCenterY, 0.0, 0.0),       // 2. 垂直向下至 target 中心高度
            BpmnElementFactory.createGraphicInfo(tgtConnX, tgtCenterY, 0.0, 0.0)              // 3. 水平移向 target 侧边（连接中点）
        );

        // 创建 newNode→target 连线（带折线 waypoint）
        SequenceFlow flowToTarget = BpmnElementFactory.createSequenceFlow(newNodeId, targetNodeId, bpmnModel);
        BpmnElementFactory.addSequenceFlowToModel(bpmnModel, flowToTarget, waypoints);
        addedIds.add(flowToTarget.getId());

        AIActionResult result = AIActionResult.ok(
                String.format(ResManager.loadKDString("成功在 %1$s → %2$s 之间创建条件分支节点 %3$s（source→newNode→target）", "AddNodeHandler_10", "bos-wf-formplugin", new Object[0]), sourceNodeId, targetNodeId, newNodeId));
        result.setAddedNodeIds(addedIds);
        result.setNeedRefresh(true);
        return result;
    }

    // ========== 避让逻辑 ==========

    /**
     * 在 sourceNode 两侧寻找不重叠的 X 位置（横向排列）
     * <p>
     * 每轮先尝试 sourceNode 左侧（不越过左边距），再尝试右侧，
     * 每轮向外扩展一个步长。
     *
     * @param bpmnModel  BpmnModel 对象
     * @param sourceBounds 源节点边界 [left, top, right, bottom]
     * @param nodeWidth  新节点宽度
     * @param nodeHeight 新节点高度
     * @param newY       新节点 Y 坐标
     * @param excludeId  排除检测的节点 ID
     * @return 不重叠的新节点 X 坐标
     */
    private double findNonOverlappingX(BpmnModel bpmnModel, double[] sourceBounds,
                                        int nodeWidth, int nodeHeight, double newY, String excludeId) {
        double sourceLeft = sourceBounds[0];
        double sourceRight = sourceBounds[2];
        // The step is the node width plus a 150 gap. With width 150, each round moves 300 further
        // out.
        double step = nodeWidth + 150;

        int maxAttempts = 10;
        double padding = 10;

        for (int i = 0; i < maxAttempts; i++) {
            // 优先尝试左侧
            double leftX = sourceLeft - 150.0 - nodeWidth - i * step;
            if (leftX >= 30.0) {
                // The test box is enlarged by padding on every side, so a neighbour closer than 10
                // also counts as a collision.
                List<FlowNode> leftCollisions = GraphModelHelper.detectCollisions(bpmnModel,
                        leftX - padding, newY - padding,
                        leftX + nodeWidth + padding, newY + nodeHeight + padding,
                        excludeId);
                if (leftCollisions.isEmpty()) {
                    return leftX;
                }
            }

            // 尝试右侧
            double rightX = sourceRight + 150.0 + i * step;
            List<FlowNode> rightCollisions = GraphModelHelper.detectCollisions(bpmnModel,
                    rightX - padding, newY - padding,
                    rightX + nodeWidth + padding, newY + nodeHeight + padding,
                    excludeId);

            if (rightCollisions.isEmpty()) {
                return rightX;
            }
        }

        // 最终兜底：右侧继续
        return sourceRight + 150.0 + maxAttempts * step;
    }

    /**
     * 为 auditTask 类型确保 decisions 有默认的同意/驳回决策。
     * 当 decisions 为空时，自动填充同意（defaultDecision=true）和
     * 驳回（defaultDecision=false，rejectNodeIds 指向开始事件后的第一个用户任务）决策项。
     *
     * @param nodeDef   待创建的节点定义
     * @param bpmnModel BpmnModel 对象（用于查找流程中的用户任务）
     */
    private void ensureAuditTaskDefaultDecisions(AIFlowNode nodeDef, BpmnModel bpmnModel) {
        // Only AIAuditTask definitions get default decisions; any other type is left unchanged.
        if (!(nodeDef instanceof AIAuditTask)) {
            return;
        }
        AIAuditTask auditTask = (AIAuditTask) nodeDef;
        // A non-empty decision list is kept as it is. A null or empty list is replaced.
        if (auditTask.getDecisions() != null && !auditTask.getDecisions().isEmpty()) {
            return;
        }

        List<AIDecisionOption> defaults = new ArrayList<>(4);

        // 同意决策
        AIDecisionOption approve = new AIDecisionOption();
        approve.setName(ResManager.loadKDString("同意", "AddNodeHandler_11", "bos-wf-formplugin", new Object[0]));
        approve.setAuditType("approve");
        approve.setDefaultDecision(true);
        defaults.add(approve);

        // 驳回决策
        AIDecisionOption reject = new AIDecisionOption();
        reject.setName(ResManager.loadKDString("驳回", "AddNodeHandler_12", "bos-wf-formplugin", new Object[0]));
        reject.setAuditType("reject");
        reject.setDefaultDecision(false);

        // 查找开始事件后的第一个用户任务（提交节点），作为驳回目标
        String submitNodeId = findFirstUserTaskId(bpmnModel);
        // If no user task follows the start event, the reject option is added without
        // rejectNodeIds.
        if (submitNodeId != null) {
            List<String> rejectNodeIds = new ArrayList<>(4);
            rejectNodeIds.add(submitNodeId);
            reject.setRejectNodeIds(rejectNodeIds);
        }

        defaults.add(reject);
        auditTask.setDecisions(defaults);
    }

    /**
     * 查找开始事件直接连接的第一个用户任务节点（通常为提交节点）
     *
     * @param bpmnModel BpmnModel 对象
     * @return 该 UserTask 的 ID，找不到则返回 null
     */
    private String findFirstUserTaskId(BpmnModel bpmnModel) {
        List<FlowElement> elements = bpmnModel.getMainProcess().getFlowElementList();
        if (elements == null) {
            return null;
        }
        FlowNode startNode = null;
        // Only the first StartEvent in element order is considered.
        for (FlowElement fe : elements) {
            if (fe instanceof StartEvent) {
                startNode = (FlowNode) fe;
                break;
            }
        }
        if (startNode == null) {
            return null;
        }
        // Only direct successors of the start event are checked, in outgoing-flow order. The first
        // UserTask found wins.
        for (SequenceFlow out : startNode.getOutgoingFlows()) {
            FlowElement target = bpmnModel.getFlowElement(out.getTargetRef());
            if (target instanceof UserTask) {
                return target.getId();
            }
        }
        return null;
    }

    // ========== 辅助方法 ==========

    /**
     * 查找 sourceNode 到 targetNodeId 的直接连线
     *
     * @param sourceNode   源节点
     * @param targetNodeId 目标节点 ID
     * @return 直连线，不存在则返回 null
     */
    private SequenceFlow findDirectFlow(FlowNode sourceNode, String targetNodeId) {
        // When several flows reach the same target, the first in outgoing order is returned.
        for (SequenceFlow flow : sourceNode.getOutgoingFlows()) {
            // targetNodeId is known to be non-null here, so a flow whose targetRef is null simply
            // does not match.
            if (targetNodeId.equals(flow.getTargetRef())) {
                return flow;
            }
        }
        return null;
    }

    /**
     * 重定向连线起点：将 flow 的源改为 newSourceId
     * <p>
     * 更新 flow.sourceRef、从旧源 outgoingFlows 中移除、
     * 添加到新源 outgoingFlows 中。
     *
     * @param bpmnModel   BpmnModel 对象
     * @param flow        要重定向的连线
     * @param newSourceId 新源节点 ID
     */
    private void resourceFlow(BpmnModel bpmnModel, SequenceFlow flow, String newSourceId) {
        // Only the source side changes. The target's incoming list already holds this flow and is
        // left alone.
        String oldSourceId = flow.getSourceRef();

        FlowElement oldSource = bpmnModel.getFlowElement(oldSourceId);
        if (oldSource instanceof FlowNode) {
            ((FlowNode) oldSource).getOutgoingFlows().remove(flow);
        }

        // The old source's list is updated before sourceRef changes, and the new source's list
        // after. Either list is skipped if that id is not a FlowNode.
        flow.setSourceRef(newSourceId);

        FlowElement newSource = bpmnModel.getFlowElement(newSourceId);
        if (newSource instanceof FlowNode) {
            ((FlowNode) newSource).getOutgoingFlows().add(flow);
        }
    }

    /**
     * 重定向连线：将 flow 的目标改为 newTargetId
     * <p>
     * 更新 flow.targetRef、从旧目标 incomingFlows 中移除、
     * 添加到新目标 incomingFlows 中。
     *
     * @param bpmnModel   BpmnModel 对象
     * @param flow        要重定向的连线
     * @param newTargetId 新目标节点 ID
     */
    private void retargetFlow(BpmnModel bpmnModel, SequenceFlow flow, String newTargetId) {
        // Only the target side changes. The source's outgoing list keeps this flow.
        String oldTargetId = flow.getTargetRef();

        FlowElement oldTarget = bpmnModel.getFlowElement(oldTargetId);
        if (oldTarget instanceof FlowNode) {
            ((FlowNode) oldTarget).getIncomingFlows().remove(flow);
        }

        flow.setTargetRef(newTargetId);

        FlowElement newTarget = bpmnModel.getFlowElement(newTargetId);
        // If the new target is not a FlowNode, targetRef still changes but no incoming list
        // records the flow.
        if (newTarget instanceof FlowNode) {
            ((FlowNode) newTarget).getIncomingFlows().add(flow);
        }
    }
}
