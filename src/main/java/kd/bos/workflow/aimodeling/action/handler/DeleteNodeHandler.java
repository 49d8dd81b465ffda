/*
 * Removes one node from the main process of a BPMN model and, where it can, splices its incoming
 * flows onto the nodes it led to, so the path stays connected. handle checks the id and the node
 * kind, then copies the node's incoming and outgoing flow lists. With downstream nodes, it rewires
 * each incoming flow to one of them. Without any, it drops the incoming flows as well. Outgoing
 * flows, the node's graphic info and the node itself are removed in every successful case, and the
 * result reports all removed ids.
 */
package kd.bos.workflow.aimodeling.action.handler;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.BpmnElementFactory;
import kd.bos.workflow.aimodeling.GraphModelHelper;
import kd.bos.workflow.aimodeling.action.AIActionResult;
import kd.bos.workflow.aimodeling.action.AIDeleteNodeAction;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.SequenceFlow;

/**
 * DELETE_NODE 指令处理器
 * <p>
 * 处理 delete_node 指令，根据指定的 target 节点 ID 删除节点。<br>
 * 禁止删除开始事件和结束事件（StartSignalEvent / EndNoneEvent）。<br>
 * <ul>
 *   <li>有下游时：删除节点，入线改连到下游节点，出线删除</li>
 *   <li>无下游时：删除节点及其所有连线</li>
 * </ul>
 */
public class DeleteNodeHandler {

    private static final Log log = LogFactory.getLog(DeleteNodeHandler.class);

    
    /**
     * 处理删除节点指令
     *
     * @param deleteCmd DELETE_NODE 指令对象
     * @param bpmnModel BpmnModel 对象
     * @return 操作结果
     */
    public AIActionResult handle(AIDeleteNodeAction deleteCmd, BpmnModel bpmnModel) {
        String targetNodeId = deleteCmd.getTargetNodeId();

        if (targetNodeId == null || targetNodeId.isEmpty()) {
            return AIActionResult.fail(ResManager.loadKDString("DELETE_NODE指令缺少targetNodeId", "DeleteNodeHandler_1", "bos-wf-formplugin", new Object[0]));
        }

        FlowElement targetElement = bpmnModel.getFlowElement(targetNodeId);
        if (targetElement == null) {
            return AIActionResult.fail(
                    String.format(ResManager.loadKDString("找不到目标节点: %s", "DeleteNodeHandler_2", "bos-wf-formplugin", new Object[0]), targetNodeId));
        }

        // 禁止删除开始事件和结束事件
        String stencilType = GraphModelHelper.getStencilType(targetElement);
        // Start and end events are refused by stencil type before the FlowNode check, so they
        // always get this message.
        if ("StartSignalEvent".equals(stencilType) || "EndNoneEvent".equals(stencilType)) {
            return AIActionResult.fail(ResManager.loadKDString("不允许删除开始事件或结束事件节点", "DeleteNodeHandler_3", "bos-wf-formplugin", new Object[0]));
        }

        if (!(targetElement instanceof FlowNode)) {
            return AIActionResult.fail(
                    String.format(ResManager.loadKDString("目标元素 %s 不是FlowNode类型", "DeleteNodeHandler_4", "bos-wf-formplugin", new Object[0]), targetNodeId));
        }

        FlowNode targetNode = (FlowNode) targetElement;

        // 收集要删除的所有关联元素
        // 入线：targetNode的incomingFlows
        // 出线：targetNode的outgoingFlows
        List<SequenceFlow> inFlows = new ArrayList<>(targetNode.getIncomingFlows());
        // Copies are taken because the loop below removes flows from the node's live incoming list
        // while iterating.
        List<SequenceFlow> outFlows = new ArrayList<>(targetNode.getOutgoingFlows());

        // 收集所有下游节点
        List<String> downstreamIds = new ArrayList<>(4);
        for (SequenceFlow outFlow : outFlows) {
            if (outFlow.getTargetRef() != null) {
                downstreamIds.add(outFlow.getTargetRef());
            }
        }

        List<String> removeIds = new ArrayList<>(8);
        removeIds.add(targetNodeId);

        if (!downstreamIds.isEmpty()) {
            // 有下游时：按索引将 inFlow 改连到对应下游节点，超出下游数量的 inFlow 改连到第一个下游节点
            for (int i = 0; i < inFlows.size(); i++) {
                SequenceFlow inFlow = inFlows.get(i);
                // Incoming flows are paired with downstream ids by position. For example, incoming
                // a, b, c and downstream X, Y give a→X, b→Y, c→X; any downstream beyond the
                // incoming count receives no rewired flow.
                String newTarget = (i < downstreamIds.size()) ? downstreamIds.get(i) : downstreamIds.get(0);

                // 断开连接到目标节点
                targetNode.getIncomingFlows().remove(inFlow);

                // 更新 inFlow 的 targetRef
                inFlow.setTargetRef(newTarget);

                // 将 inFlow 加入下游节点的 incomingFlows
                FlowElement downstreamElem = bpmnModel.getFlowElement(newTarget);
                // If the new target is not a FlowNode, targetRef still changes but no incoming
                // list is updated.
                if (downstreamElem instanceof FlowNode) {
                    ((FlowNode) downstreamElem).getIncomingFlows().add(inFlow);
                }
            }
        } else {
            // 无下游时：移除所有入线
            for (SequenceFlow inFlow : inFlows) {
                // Only the ids are recorded here; the flows themselves are removed after the
                // outgoing flows.
                removeIds.add(inFlow.getId());
            }
        }

        // 移除所有出线
        for (SequenceFlow outFlow : outFlows) {
            // Outgoing flows are dropped even when incoming flows were rewired, since the rewired
            // flows now reach the downstream nodes directly.
            removeIds.add(outFlow.getId());
            BpmnElementFactory.removeFlowElementFromModel(bpmnModel, outFlow.getId());
        }
        // 无下游时，移除所有入线
        if (downstreamIds.isEmpty()) {
            for (SequenceFlow inFlow : inFlows) {
                BpmnElementFactory.removeFlowElementFromModel(bpmnModel, inFlow.getId());
            }
        }

        // 从模型中移除节点
        bpmnModel.removeGraphicInfo(targetNodeId);
        // Graphic info is removed along with the element, so no shape is left without a node
        // behind it.
        bpmnModel.getMainProcess().removeFlowElement(targetNodeId);

        log.info(String.format("AI删除节点: %s, 移除元素: %s", targetNodeId, removeIds));

        AIActionResult result = AIActionResult.ok(
                String.format(ResManager.loadKDString("成功删除节点 %s", "DeleteNodeHandler_5", "bos-wf-formplugin", new Object[0]), targetNodeId));
        // The list mixes the node id with flow ids, and rewired incoming flows are not in it.
        result.setRemovedNodeIds(removeIds);
        result.setNeedRefresh(true);
        return result;
    }

}
