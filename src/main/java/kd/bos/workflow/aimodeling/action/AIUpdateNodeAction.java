/*
 * Carries an UPDATE_NODE instruction: the id of an existing node plus a replacement node
 * definition, which execute hands together with the BPMN model to UpdateNodeHandler. validate
 * returns a localized message for the first missing required value and null when both are present.
 * updateKeys carries @FunctionIgnore, unlike the two @FunctionParameter fields, and is read back
 * through getUpdateKeys.
 */
package kd.bos.workflow.aimodeling.action;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.action.handler.UpdateNodeHandler;
import kd.bos.workflow.aimodeling.annotation.AISchemaType;
import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.aimodeling.model.AIFlowNode;
import kd.bos.workflow.aimodeling.model.AIJointAuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 更新节点指令
 */
public class AIUpdateNodeAction extends AIAction {
    
    private static final long serialVersionUID = 1L;
    
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AIUpdateNodeAction_targetNodeId)
    private String targetNodeId;
    
    /**
     * The schema annotation names AIJointAuditTask while the field is typed as the broader
     * AIFlowNode.
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AIUpdateNodeAction_nodeDef)
    @AISchemaType(AIJointAuditTask.class)
    private AIFlowNode nodeDef;
    
    @FunctionIgnore
    private Set<String> updateKeys;
    
    @Override
    public AIActionResult execute(BpmnModel bpmnModel) {
        return new UpdateNodeHandler().handle(this, bpmnModel);
    }
    
    @Override
    public String validate() {
        // An empty id is rejected the same as null. The id check comes first, so a request missing
        // both values reports only the id.
        if (this.targetNodeId == null || this.targetNodeId.isEmpty()) {
            return ResManager.loadKDString("UPDATE_NODE 指令缺少 targetNodeId",
                    "AIUpdateNodeAction_1", "bos-wf-formplugin");
        }
        if (this.nodeDef == null) {
            return ResManager.loadKDString("UPDATE_NODE 指令需要提供 nodeDef",
                    "AIUpdateNodeAction_2", "bos-wf-formplugin");
        }
        return null;
    }
    
    // ========== Getters and Setters ==========
    
    public String getTargetNodeId() {
        return targetNodeId;
    }
    
    public void setTargetNodeId(String targetNodeId) {
        this.targetNodeId = targetNodeId;
    }
    
    public AIFlowNode getNodeDef() {
        return nodeDef;
    }
    
    public void setNodeDef(AIFlowNode nodeDef) {
        this.nodeDef = nodeDef;
    }

    /**
     * Removes "key" from the stored set itself, not from a copy, so the set held by this action
     * changes too; e.g. {key, name} becomes {name}, and later calls find nothing left to remove.
     */
    public Set<String> getUpdateKeys() {
        // 清除不需要更新的属性
        updateKeys.remove("key");
        return updateKeys;
    }

    public void setUpdateKeys(Set<String> updateKeys) {
        this.updateKeys = updateKeys;
    }
}
