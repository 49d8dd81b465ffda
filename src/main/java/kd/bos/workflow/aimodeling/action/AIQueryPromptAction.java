/*
 * Returns the attribute prompt text for one node type, fetched from AIPromptService, as a
 * successful result. nodeType is checked in validate and again in execute, so execute called
 * without validation still fails with the same message.
 */
package kd.bos.workflow.aimodeling.action;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.AIPromptService;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 查询节点属性提示词指令
 */
public class AIQueryPromptAction extends AIAction {

    private static final long serialVersionUID = 1L;

    /**
     * 节点类型
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.AIQueryPromptAction_nodeType)
    private String nodeType;

    @Override
    public AIActionResult execute(BpmnModel bpmnModel) {
        // Repeats validate's check so that a null or empty nodeType gives a failed result instead
        // of reaching the prompt service.
        if (nodeType == null || nodeType.isEmpty()) {
            return AIActionResult.fail(ResManager.loadKDString("QUERY_PROMPT 指令缺少 nodeType", "AIQueryPromptAction_1", "bos-wf-formplugin", new Object[0]));
        }
        String prompt = AIPromptService.getNodeAttributesPrompt(nodeType);
        return AIActionResult.ok(prompt);
    }

    @Override
    public String validate() {
        // Null and empty are rejected; a string of only spaces passes.
        if (nodeType == null || nodeType.isEmpty()) {
            return ResManager.loadKDString("QUERY_PROMPT 指令缺少 nodeType", "AIQueryPromptAction_1", "bos-wf-formplugin", new Object[0]);
        }
        return null;
    }

    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

}
