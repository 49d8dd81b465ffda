/*
 * Exposes node deletion as the deleteNode function. It supplies no command class, so its name and
 * description come only from the overrides below, and its schema is built directly from
 * AIDeleteNodeAction.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.action.AIDeleteNodeAction;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;

/**
 * 删除节点功能
 */
public class DeleteNodeActionFunction extends AbstractActionFunction<AIDeleteNodeAction> {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public String getName() {
        // execute also passes this name to the parser as the action type.
        return "deleteNode";
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString("移除指定节点及其关联连线，自动重建上下游连接。", "DeleteNodeActionFunction_1", "bos-wf-formplugin", new Object[0]);
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(AIDeleteNodeAction.class);
    }
}
