/*
 * Defines the syncNodeProperties function, which carries a source node id, a list of target node
 * ids and a list of property names. validate requires all three. execute passes this action and
 * the model to a new SyncNodePropertiesHandler, and that handler produces the result.
 */
package kd.bos.workflow.aimodeling.action;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.action.handler.SyncNodePropertiesHandler;
import kd.bos.workflow.aimodeling.annotation.AIFunctionDescription;
import kd.bos.workflow.aimodeling.annotation.AIFunctionName;
import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 同步节点属性指令
 */
@AIFunctionName("syncNodeProperties")
@AIFunctionDescription("")
public class AISyncNodePropertiesAction extends AIAction {

    /**
     * FunctionIgnore keeps this constant out of the function's parameters, unlike the three
     * annotated fields.
     */
    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    /**
     * 源节点ID
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AISyncNodePropertiesAction_sourceNodeId)
    private String sourceNodeId;

    /**
     * 目标节点ID列表
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AISyncNodePropertiesAction_targetNodeIds)
    private String[] targetNodeIds;

    /**
     * 同步属性名列表
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AISyncNodePropertiesAction_propertyNames)
    private String[] propertyNames;

    @Override
    public String validate() {
        // Checks run in the order source, targets, names, and only the first missing one is
        // reported; with both sourceNodeId and propertyNames empty, only the sourceNodeId message
        // comes back. Text of only spaces passes, and a null return means all three are present.
        if (sourceNodeId == null || sourceNodeId.isEmpty()) {
            return ResManager.loadKDString("SYNC_NODE_PROPERTIES 指令缺少 sourceNodeId", "AISyncNodePropertiesAction_1", "bos-wf-formplugin", new Object[0]);
        }
        if (targetNodeIds == null || targetNodeIds.length == 0) {
            return ResManager.loadKDString("SYNC_NODE_PROPERTIES 指令缺少 targetNodeIds", "AISyncNodePropertiesAction_2", "bos-wf-formplugin", new Object[0]);
        }
        if (propertyNames == null || propertyNames.length == 0) {
            return ResManager.loadKDString("SYNC_NODE_PROPERTIES 指令缺少 propertyNames", "AISyncNodePropertiesAction_3", "bos-wf-formplugin", new Object[0]);
        }
        return null;
    }

    @Override
    public AIActionResult execute(BpmnModel bpmnModel) {
        // A new handler is made on each call and receives this action as the carrier of all three
        // parameters.
        SyncNodePropertiesHandler handler = new SyncNodePropertiesHandler();
        return handler.handle(this, bpmnModel);
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }

    public void setSourceNodeId(String sourceNodeId) {
        this.sourceNodeId = sourceNodeId;
    }

    public String[] getTargetNodeIds() {
        return targetNodeIds;
    }

    public void setTargetNodeIds(String[] targetNodeIds) {
        this.targetNodeIds = targetNodeIds;
    }

    public String[] getPropertyNames() {
        return propertyNames;
    }

    public void setPropertyNames(String[] propertyNames) {
        this.propertyNames = propertyNames;
    }

}
