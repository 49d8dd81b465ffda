/*
 * Exposes AISyncNodePropertiesAction as a callable function named syncNodeProperties. Its
 * description tells the model to pass a source node, the target node IDs and the property names,
 * and to call queryPrompt first for properties outside the common list.
 */
package kd.bos.workflow.aimodeling.function.impl;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.action.AISyncNodePropertiesAction;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;

public class SyncNodePropertiesFunction extends AbstractActionFunction<AISyncNodePropertiesAction> {
    @Override
    public String getName() {
        return "syncNodeProperties";
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString(
            "将源节点的指定属性批量同步到一个或多个目标节点上。需要提供源节点ID、目标节点ID列表和需要同步的属性名称列表。"
            + "常用属性：name(名称)、decisionOptions(决策项)、participant(参与人)，inMsg(进入节点时消息)，outMsg(离开节点时消息)。"
            + "如果需要同步的属性不在常用属性中，请先调用 queryPrompt 工具查询该节点类型的全部可用属性。",
            "SyncNodePropertiesFunction_1",
            "bos-wf-formplugin");
    }

    /**
     * Tells the base class which action class carries out the call. The same class also feeds the
     * parameter schema below, so its fields define both the input and the command.
     */
    @Override
    protected Class<AISyncNodePropertiesAction> getCommandClass() {
        return AISyncNodePropertiesAction.class;
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(AISyncNodePropertiesAction.class);
    }
}
