/*
 * Shows a guide card for setting the "validate on approve-submit" operation of a user task by
 * hand, without writing that setting into the BPMN model. execute parses the arguments and returns
 * a failure when nodeId is empty, the context has no model or the element is not a UserTask. Only
 * after these checks does it call executeGuideMode. That method takes the card from CardBuilder,
 * sets its title, description and first button, sends it through the context's raw sender and
 * returns a success text. shouldInterrupt returns true, so the run stops after the card.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.aimodeling.function.AbstractFunction;
import kd.bos.workflow.aimodeling.function.ExecutionContext;
import kd.bos.workflow.aimodeling.function.FunctionResult;
import kd.bos.workflow.aimodeling.function.impl.participant.CardBuilder;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;

/**
 * 设置节点的同意提交时校验
 * 暂不直接设置值，而是展示引导卡片引导用户手动设置。
 */
public class SetSubmitValidationFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(SetSubmitValidationFunction.class);

    /**
     * 参数类
     */
    public static class Params {
        /**
         * Must keep the same name as the "nodeId" key read in execute, because the schema is
         * generated from this class.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetSubmitValidationFunction_nodeId)
        private String nodeId;

        /**
         * Used only to build messages. It is not matched against the element's name in the model.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetSubmitValidationFunction_nodeName)
        private String nodeName;
    }

    @Override
    public String getName() {
        // Reused as the eventName of the card's first button, so changing one means changing the
        // other.
        return "setSubmitValidation";
    }

    @Override
    public String getDescription() {
        // The description tells the model the trigger phrases and that this call touches only
        // billSetting.operationWhenSubmit, so it can run alongside other node-setting calls in one
        // round.
        return ResManager.loadKDString(
                "设置节点同意提交时的校验操作。" +
                        "当前仅支持引导模式：提示用户当前不支持 AI 直接设置同意提交时校验操作，" +
                        "展示引导卡片让用户点击，点击后弹出校验操作配置页面进行设置。"
                        + "当用户说'设置同意时校验'、'同意提交校验操作'、'提交时校验'等涉及同意提交时校验操作的场景时调用此函数。"
                        + "【支持并行调用】本函数操作独立的 BPMN 属性（billSetting.operationWhenSubmit），可与修改节点其他维度配置的函数在同一轮并行调用。",
                "SetSubmitValidationFunction_1", "bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema is derived from Params, so execute and Params must agree on parameter names.
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    @Override
    public boolean shouldInterrupt() {
        return true; // 卡片展示后自动中断，等待用户点击卡片操作
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        // 1. 解析参数
        JsonNode args = parseArguments(arguments);
        // An absent key gives "", which the next check rejects. A JSON null gives "null", which
        // passes it.
        String nodeId = getStringField(args, "nodeId", "");
        // No check on the name, so an empty name just shows as '' in messages.
        String nodeName = getStringField(args, "nodeName", "");

        // 2. 参数合法性校验
        if (nodeId.isEmpty()) {
            // This check comes first, so an empty ID fails before any model access.
            return FunctionResult.fail(
                    ResManager.loadKDString("节点ID不能为空",
                            "SetSubmitValidationFunction_2", "bos-wf-formplugin"));
        }

        // 3. 获取流程模型
        BpmnModel bpmnModel = context.getBpmnModel();
        // The node lookup below needs the model, so a null model ends the call here.
        if (bpmnModel == null) {
            return FunctionResult.fail(
                    ResManager.loadKDString("无法获取流程模型",
                            "SetSubmitValidationFunction_3", "bos-wf-formplugin"));
        }

        // 4. 查找目标节点
        FlowElement targetElement = bpmnModel.getFlowElement(nodeId);
        // A null lookup result also fails instanceof, so an unknown ID gets the same "not a user
        // task" message as a non-UserTask element.
        if (!(targetElement instanceof UserTask)) {
            // The name goes into %1$s and the ID into %2$s. For example, ("审批", "n1") gives
            // "节点'审批'(n1)不是人工任务节点…".
            return FunctionResult.fail(String.format(
                    ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置同意提交时校验操作",
                            "SetSubmitValidationFunction_4", "bos-wf-formplugin"), nodeName, nodeId));
        }

        // 5. 返回引导卡片
        return executeGuideMode(nodeId, nodeName, context);
    }

    /**
     * 引导模式：展示引导卡片，由前端弹出校验操作配置页面
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        String configTypeName = ResManager.loadKDString("同意提交时校验操作", "SetSubmitValidationFunction_5", "bos-wf-formplugin");
        // Called with null as the third argument, and the title, description and button are then
        // overwritten below.
        Map<String, Object> guideCard = CardBuilder.buildGuideCard(nodeId, nodeName, null);
        // The title and button label share one localized string, "同意提交时校验操作".
        guideCard.put("title", configTypeName);

        String description = String.format(
                ResManager.loadKDString("当前暂不支持 AI 直接设置%s，请点击下方按钮手动设置",
                        "SetSubmitValidationFunction_6", "bos-wf-formplugin"), configTypeName);
        // The %s in the template takes configTypeName, so the sentence names the same setting as
        // the title.
        guideCard.put("description", description);

        // 修改按钮 label 为具体配置名称，eventName 也相应调整
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> actions = (List<Map<String, Object>>) guideCard.get("actions");
        // Only actions.get(0) changes. A card with no actions list is sent with its button
        // untouched.
        if (actions != null && !actions.isEmpty()) {
            Map<String, Object> action = actions.get(0);
            action.put("label", configTypeName);
            // The front end uses this eventName to open the validation setup page rather than
            // another guide action.
            action.put("eventName", "setSubmitValidation");
        }

        // Sent before returning, so the card reaches the user whatever the caller does with the
        // result.
        CardBuilder.sendCard(guideCard, context.getRawSender());
        // configTypeName fills %1$s and nodeName fills %2$s. With node "经理审批", the text ends with
        // "节点：经理审批".
        return FunctionResult.success(String.format(
                ResManager.loadKDString("已向用户展示%1$s引导卡片，等待用户操作。节点：%2$s",
                        "SetSubmitValidationFunction_7", "bos-wf-formplugin"), configTypeName, nodeName));
    }

    // ========== 私有工具方法 ==========

    private String getStringField(JsonNode node, String field, String defaultValue) {
        // A present field is always converted with asText, so non-string JSON values become their
        // text form instead of the default.
        return node.has(field) ? node.get(field).asText() : defaultValue;
    }
}
