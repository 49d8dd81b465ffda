/*
 * Exposes the AIQueryNodesPropAction command to the LLM as the function queryNodesPropValue and
 * builds its parameter schema from that action class; execution is left to AbstractActionFunction,
 * which is given the class through getCommandClass.
 */
package kd.bos.workflow.aimodeling.function.impl;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.action.AIQueryNodesPropAction;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;

public class QueryNodesPropFunction extends AbstractActionFunction<AIQueryNodesPropAction> {

    @Override
    public String getName() {
        return "queryNodesPropValue";
    }

    @Override
    public String getDescription() {
        // The wording directs the model to call queryNodePropertyList first for exact property
        // names and to use searchBaseData to turn returned IDs into names.
        return ResManager.loadKDString(
                "批量获取多个节点的属性值，用于查看节点的配置信息。当用户想查看某个或某些节点的属性时调用此方法。"
                        + "【重要】如果你不知道该节点类型有哪些属性名，请先调用 queryNodePropertyList 获取该节点类型的属性清单，"
                        + "从返回的属性列表中确认准确的属性名后，再用正确的属性名调用本方法查询属性值。"
                        + "【基础资料ID解析】如果返回的属性值中包含基础资料的ID（如人员ID、角色ID、岗位ID、组织ID等数字标识），可调用 searchBaseData 并传入 id 和 dataType 参数，查询该ID对应的名称(name)和编号(number)等信息。",
                "QueryNodesPropFunction_1", "bos-wf-formplugin"
        );
    }

    @Override
    protected Class<AIQueryNodesPropAction> getCommandClass() {
        return AIQueryNodesPropAction.class;
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(AIQueryNodesPropAction.class);
    }
}
