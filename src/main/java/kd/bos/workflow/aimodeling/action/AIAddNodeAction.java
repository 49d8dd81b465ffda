/*
 * Carries the parameters of one ADD_NODE instruction: a reference node ID, a target node ID, the
 * insertion relation, the definition of the node to add and a flow reuse flag. validate reports
 * the first missing required value as a localized message. execute hands this object and the BPMN
 * model to a new AddNodeHandler and returns that handler's result unchanged. execute performs no
 * checks of its own, so missing input is caught only when validate is called.
 */
package kd.bos.workflow.aimodeling.action;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.action.handler.AddNodeHandler;
import kd.bos.workflow.aimodeling.annotation.AISchemaType;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.aimodeling.model.AIFlowNode;
import kd.bos.workflow.aimodeling.model.AIJointAuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * ADD_NODE 指令参数
 */
public class AIAddNodeAction extends AIAction {

    private static final long serialVersionUID = 1L;

    /**
     * 参照节点 ID（必填）
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AIAddNodeAction_sourceNodeId)
    private String sourceNodeId;

    /**
     * 目标节点 ID（必填）
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AIAddNodeAction_targetNodeId)
    private String targetNodeId;

    /**
     * 插入关系（必填）
     */
    @FunctionParameterDescription(FunctionEnum.AIAddNodeAction_relation)
    @FunctionParameter(required = true)
    private AddNodeRelation relation;

    /**
     * 节点定义（必填）
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AIAddNodeAction_nodeDef)
    @AISchemaType(AIJointAuditTask.class)
    private AIFlowNode nodeDef;

    /**
     * 流程复用标记，默认 0
     */
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.AIAddNodeAction_flowReuse)
    private int flowReuse;

    @Override
    public AIActionResult execute(BpmnModel bpmnModel) {
        // A new handler instance is created on every call rather than kept in a field.
        return new AddNodeHandler().handle(this, bpmnModel);
    }

    /**
     * Checks run in the order sourceNodeId, targetNodeId, nodeDef and stop at the first failure.
     * For example, with sourceNodeId "" and targetNodeId null, only the sourceNodeId message (key
     * AIAddNodeAction_1) is returned. A null return means all three checks passed.
     */
    @Override
    public String validate() {
        // An empty string counts as missing, the same as null.
        if (sourceNodeId == null || sourceNodeId.isEmpty()) {
            return ResManager.loadKDString("ADD_NODE 指令缺少 sourceNodeId", "AIAddNodeAction_1",
                "bos-wf-formplugin");
        }
        if (targetNodeId == null || targetNodeId.isEmpty()) {
            return ResManager.loadKDString("ADD_NODE 指令缺少 targetNodeId", "AIAddNodeAction_2",
                "bos-wf-formplugin");
        }
        // nodeDef only has to be non-null here; its contents are not inspected.
        if (nodeDef == null) {
            return ResManager.loadKDString("ADD_NODE 指令缺少 nodeDef", "AIAddNodeAction_3",
                "bos-wf-formplugin");
        }
        return null;
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }

    public void setSourceNodeId(String sourceNodeId) {
        this.sourceNodeId = sourceNodeId;
    }

    public String getTargetNodeId() {
        return targetNodeId;
    }

    public void setTargetNodeId(String targetNodeId) {
        this.targetNodeId = targetNodeId;
    }

    public AddNodeRelation getRelation() {
        return relation;
    }

    public void setRelation(AddNodeRelation relation) {
        this.relation = relation;
    }

    public AIFlowNode getNodeDef() {
        return nodeDef;
    }

    public void setNodeDef(AIFlowNode nodeDef) {
        this.nodeDef = nodeDef;
    }

    /**
     * flowReuse is a primitive int, so it reads 0 when it was never set.
     */
    public int getFlowReuse() {
        return flowReuse;
    }

    public void setFlowReuse(int flowReuse) {
        this.flowReuse = flowReuse;
    }
}
