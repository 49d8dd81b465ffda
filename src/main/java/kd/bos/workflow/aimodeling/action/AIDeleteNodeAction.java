/*
 * Carries the single parameter of a DELETE_NODE instruction, the ID of the node to remove.
 * validate rejects a null or empty ID with a localized message. execute passes this object and the
 * BPMN model to a new DeleteNodeHandler and returns that handler's result.
 */
package kd.bos.workflow.aimodeling.action;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.action.handler.DeleteNodeHandler;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * DELETE_NODE 指令参数
 */
public class AIDeleteNodeAction extends AIAction {

    private static final long serialVersionUID = 1L;

    /**
     * 待删除节点 ID（必填）
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AIDeleteNodeAction_targetNodeId)
    private String targetNodeId;

    @Override
    public AIActionResult execute(BpmnModel bpmnModel) {
        return new DeleteNodeHandler().handle(this, bpmnModel);
    }

    @Override
    public String validate() {
        // Null and empty are treated alike. A null return means the instruction passed validation.
        if (targetNodeId == null || targetNodeId.isEmpty()) {
            return ResManager.loadKDString("DELETE_NODE 指令缺少 targetNodeId", "AIDeleteNodeAction_1",
                "bos-wf-formplugin");
        }
        return null;
    }

    public String getTargetNodeId() {
        return targetNodeId;
    }

    public void setTargetNodeId(String targetNodeId) {
        this.targetNodeId = targetNodeId;
    }
}
