/*
 * Defines the queryNodesPropValue function, which carries the node ids and property names to read.
 * execute passes this action and the model to a new QueryNodesPropHandler, and that handler
 * produces the result.
 */
package kd.bos.workflow.aimodeling.action;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.action.handler.QueryNodesPropHandler;
import kd.bos.workflow.aimodeling.annotation.AIFunctionDescription;
import kd.bos.workflow.aimodeling.annotation.AIFunctionName;
import kd.bos.workflow.aimodeling.annotation.FunctionIgnore;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 查询流程节点属性值指令
 */
@AIFunctionName("queryNodesPropValue")
@AIFunctionDescription("")
public class AIQueryNodesPropAction extends AIAction {

    /**
     * FunctionIgnore keeps this constant out of the function's parameters, unlike the two
     * annotated fields.
     */
    @FunctionIgnore
    private static final long serialVersionUID = 1L;

    /**
     * 目标节点ID列表
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AIQueryNodesPropAction_targetNodeIds)
    private String[] targetNodeIds;
    
    /**
     * 属性名
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AIQueryNodesPropAction_propertyNames)
    private String[] propertyNames;

    @Override
    public String validate() {
        // Only targetNodeIds is checked here; a null or empty array returns the message, and a
        // null return means the action is valid.
        if (targetNodeIds == null || targetNodeIds.length == 0) {
            return ResManager.loadKDString("QUERY_NODES_PROP_VALUE指令缺少targetNodeIds", "AIQueryNodesPropAction_1", "bos-wf-formplugin", new Object[0]);
        }
        return null;
    }

    @Override
    public AIActionResult execute(BpmnModel bpmnModel) {
        // A new handler is made on each call and receives this whole action as its input.
        QueryNodesPropHandler handler = new QueryNodesPropHandler();
        return handler.handle(this, bpmnModel);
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
