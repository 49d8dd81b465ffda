/*
 * Exposes the AIQueryPromptAction command to the LLM as the function queryPrompt, generating its
 * parameter schema from the action class and leaving execution to AbstractActionFunction via
 * getCommandClass.
 */
package kd.bos.workflow.aimodeling.function.impl;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.action.AIQueryPromptAction;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;

public class QueryPromptActionFunction extends AbstractActionFunction<AIQueryPromptAction> {

    @Override
    public String getName() {
        return "queryPrompt";
    }

    @Override
    public String getDescription() {
        // The wording limits use to cases where the model cannot work out how to set a node
        // property.
        return ResManager.loadKDString("当且仅当你不知道如何设置特定节点的某业务属性时，调用此方法获取该节点类型的所有可用属性及取值约束指南。",
                "QueryPromptActionFunction_1", "bos-wf-formplugin");
    }

    @Override
    protected Class<AIQueryPromptAction> getCommandClass() {
        return AIQueryPromptAction.class;
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(AIQueryPromptAction.class);
    }
}
