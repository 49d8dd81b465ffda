/*
 * Exposes AIUpdateNodeAction as the updateNode function for changing an existing node's
 * properties. Its description steers the model to call queryPrompt before it assembles unfamiliar
 * advanced fields.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.action.AIUpdateNodeAction;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;

public class UpdateNodeActionFunction extends AbstractActionFunction<AIUpdateNodeAction> {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    public String getName() {
        return "updateNode";
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString(
            "修改已有节点的属性配置。当用户要求修改不在高频速查中的高级属性，"
            + "且你不清楚对应的底层字段名和取值规则时，**必须首先调用 `queryPrompt` 工具**"
            + "获取该节点类型的完整属性说明书。学习完说明书后，再根据规则调用对应工具组装参数",
            "UpdateNodeActionFunction_1",
            "bos-wf-formplugin");
    }

    /**
     * The schema is derived from the action class's fields, so adding or renaming a field there
     * changes what the model is asked to send.
     */
    @Override
    public Map<String, Object> getParametersSchema() {
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(AIUpdateNodeAction.class);
    }
}
