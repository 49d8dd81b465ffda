/*
 * Exposes the designer operations named in its description as the doOperate function.
 * AIDoOpeateAction is the command class, and it also defines the parameter schema. The fixed name
 * and description override the defaults that would otherwise be read from that class's
 * annotations.
 */
package kd.bos.workflow.aimodeling.function.impl;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.action.AIDoOpeateAction;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;

/**
 * 流程操作功能
 */
public class DoOperateActionFunction extends AbstractActionFunction<AIDoOpeateAction>  {
    
    @Override
    public String getName() {
        // This literal, not an annotation value, is what execute passes to the parser.
        return "doOperate";
    }
    
    @Override
    public String getDescription() {
        return ResManager.loadKDString("用于执行操作，支持设计器上的保存流程（存为草稿），校验流程，发布流程（即刻发布），撤回修改",
                "DoOperateActionFunction_1", "bos-wf-formplugin", new Object[0]);
    }

    @Override
    protected Class<AIDoOpeateAction> getCommandClass() {
        return AIDoOpeateAction.class;
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(AIDoOpeateAction.class);
    }
    
}
