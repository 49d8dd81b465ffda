/*
 * Exposes the add-node action as the addNode function: AIAddNodeAction is its command class and
 * the source of its parameter schema. The fixed name and description replace the annotation-based
 * defaults.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.action.AIAddNodeAction;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;

/**
 * 添加节点功能
 */
public class AddNodeActionFunction extends AbstractActionFunction<AIAddNodeAction> {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    protected Class<AIAddNodeAction> getCommandClass() {
        return AIAddNodeAction.class;
    }

    @Override
    public String getName() {
        // This literal is also what execute passes to the parser as the action type.
        return "addNode";
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString("在流程中新增一个节点（审批、会审、人工、自动、广播、等待、子流程等），需指定上下游节点ID和节点定义。", "AddNodeActionFunction_1", "bos-wf-formplugin", new Object[0]);
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema is built from the same class that the parsed action is expected to be.
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(getCommandClass());
    }

}
