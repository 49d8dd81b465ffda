/*
 * Applies a partial update to one flow node in the BPMN model. The node definition and the set of
 * keys to change are passed to BpmnElementFactory. The result asks for a diagram refresh when the
 * node name may have changed.
 */
package kd.bos.workflow.aimodeling.action.handler;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.BpmnElementFactory;
import kd.bos.workflow.aimodeling.action.AIActionResult;
import kd.bos.workflow.aimodeling.action.AIUpdateNodeAction;
import kd.bos.workflow.aimodeling.model.AIFlowNode;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;

/**
 * 更新节点指令处理器
 * <p>
 * 根据 updateKeys 选择性地更新节点属性。
 */
public class UpdateNodeHandler {

    private static final Log log = LogFactory.getLog(UpdateNodeHandler.class);

    public AIActionResult handle(AIUpdateNodeAction updateCmd, BpmnModel bpmnModel) {
        String targetNodeId = updateCmd.getTargetNodeId();
        AIFlowNode nodeDef = updateCmd.getNodeDef();
        Set<String> updateKeys = updateCmd.getUpdateKeys();

        if (targetNodeId == null || targetNodeId.isEmpty()) {
            return AIActionResult.fail(ResManager.loadKDString("UPDATE_NODE指令缺少targetNodeId", "UpdateNodeHandler_1", "bos-wf-formplugin"));
        }

        // bpmnModel is used here without a prior null check.
        FlowElement element = bpmnModel.getFlowElement(targetNodeId);
        if (element == null) {
            return AIActionResult.fail(String.format(ResManager.loadKDString("找不到目标节点: %s", "UpdateNodeHandler_2", "bos-wf-formplugin"), targetNodeId));
        }

        if (!(element instanceof FlowNode)) {
            return AIActionResult.fail(String.format(ResManager.loadKDString("目标元素 %s 不是FlowNode类型", "UpdateNodeHandler_3", "bos-wf-formplugin"), targetNodeId));
        }

        FlowNode targetNode = (FlowNode) element;

        //应用更新

        if (nodeDef != null) {
            // When there is no node definition, nothing changes, yet the method still reports
            // success.
            BpmnElementFactory.applyNodeProperties(targetNode, nodeDef, updateKeys);
        }

        AIActionResult result = AIActionResult.ok(String.format(ResManager.loadKDString("成功更新节点 %s 的属性", "UpdateNodeHandler_4", "bos-wf-formplugin"), targetNodeId));
        // 如果更新了 name，需要刷新图形
        if (shouldUpdate(updateKeys, "name")) {
            result.setNeedRefresh(true);
        }
        return result;
    }


    private boolean shouldUpdate(Set<String> updateKeys, String key) {
        // A null key set means every key is updated. So a null set triggers a refresh, and so does
        // a set that contains "name".
        return updateKeys == null || updateKeys.contains(key);
    }

}
