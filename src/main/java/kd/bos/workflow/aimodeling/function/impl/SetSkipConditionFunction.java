/*
 * Shows a guide card that lets the user set a user task's skip condition by hand, without changing
 * the BPMN model itself. execute reads nodeId and nodeName from the JSON arguments. It stops with
 * a failure result on an empty ID, a missing model or a node that is not a UserTask, and only then
 * calls executeGuideMode. executeGuideMode fills in the card's title, description and first
 * button, sends the card through the context's raw sender and returns a success message.
 * shouldInterrupt returns true, so the run waits for the user's click.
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
 * 设置节点的跳过条件（略过条件）
 * 暂不直接设置值，而是展示引导卡片引导用户手动设置。
 */
public class SetSkipConditionFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(SetSkipConditionFunction.class);

    /**
     * 参数类
     */
    public static class Params {
        /**
         * The field name must match the JSON key "nodeId" that execute reads, because the
         * parameter schema is built from this class.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetSkipConditionFunction_nodeId)
        private String nodeId;

        /**
         * nodeName is only echoed in messages and is never checked against the model, so a wrong
         * name still passes.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetSkipConditionFunction_nodeName)
        private String nodeName;
    }

    @Override
    public String getName() {
        // This string is also written as the button's eventName in executeGuideMode, so the two
        // must stay the same.
        return "setSkipCondition";
    }

    @Override
    public String getDescription() {
        // The inline Chinese text tells the model when to call this function and that it may run
        // in parallel with other node-setting calls, since it touches only skipCondition.
        return ResManager.loadKDString(
                "设置节点的跳过条件（略过条件）。" +
                        "当前仅支持引导模式：提示用户当前不支持 AI 直接设置跳过条件，" +
                        "展示引导卡片让用户点击，点击后弹出条件规则配置页面进行设置。"
                        + "【触发场景】当用户说'设置跳过条件'、'添加略过条件'、'配置跳过节点条件'、'什么条件下跳过该节点'" +
                        "等涉及跳过条件配置的场景时调用此函数。"
                        + "【支持并行调用】本函数操作独立的 BPMN 属性（skipCondition），可与修改节点其他维度配置的函数在同一轮并行调用。",
                "SetSkipConditionFunction_1", "bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema comes from the annotated fields of Params, so adding a parameter there also
        // needs a matching read in execute.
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
        // A missing key gives "", which the check below rejects. A key holding JSON null gives the
        // text "null", which passes that check.
        String nodeId = getStringField(args, "nodeId", "");
        // A missing name stays "", so messages show ''(id) for the node.
        String nodeName = getStringField(args, "nodeName", "");

        // 2. 参数合法性校验
        if (nodeId.isEmpty()) {
            // Checked before the model is read, so a call with no ID never touches the context.
            return FunctionResult.fail(
                    ResManager.loadKDString("节点ID不能为空",
                            "SetSkipConditionFunction_2", "bos-wf-formplugin"));
        }

        // 3. 获取流程模型
        BpmnModel bpmnModel = context.getBpmnModel();
        // Without a model there is no node to look up, so the function fails rather than showing a
        // card.
        if (bpmnModel == null) {
            return FunctionResult.fail(
                    ResManager.loadKDString("无法获取流程模型",
                            "SetSkipConditionFunction_3", "bos-wf-formplugin"));
        }

        // 4. 查找目标节点
        FlowElement targetElement = bpmnModel.getFlowElement(nodeId);
        // instanceof is false for null as well, so an ID with no element in the model fails here,
        // just as a gateway or other non-UserTask element does.
        if (!(targetElement instanceof UserTask)) {
            // The arguments fill %1$s with nodeName and %2$s with nodeId. For example, name "审批"
            // and id "n1" give "节点'审批'(n1)…".
            return FunctionResult.fail(String.format(
                    ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置跳过条件",
                            "SetSkipConditionFunction_4", "bos-wf-formplugin"), nodeName, nodeId));
        }

        // 5. 返回引导卡片
        return executeGuideMode(nodeId, nodeName, context);
    }

    /**
     * 引导模式：展示引导卡片，由前端弹出条件规则配置页面
     * @param nodeId 目标节点ID
     * @param nodeName 目标节点名称
     * @param context 执行上下文
     * @return 执行结果
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        String configTypeName = ResManager.loadKDString("跳过条件", "SetSkipConditionFunction_5", "bos-wf-formplugin");
        // The third argument is passed as null, and the fields set next overwrite the card's
        // defaults.
        Map<String, Object> guideCard = CardBuilder.buildGuideCard(nodeId, nodeName, null);
        // The title and the button label below use the same localized name, so both read "跳过条件".
        guideCard.put("title", configTypeName);

        String description = String.format(
                ResManager.loadKDString("当前暂不支持 AI 直接设置%s，请点击下方按钮手动设置",
                        "SetSkipConditionFunction_6", "bos-wf-formplugin"), configTypeName);
        guideCard.put("description", description);

        // 修改按钮 label 为具体配置名称，eventName 也相应调整
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> actions = (List<Map<String, Object>>) guideCard.get("actions");
        // Only the first action is relabelled. If the card has no actions list, it is sent with no
        // button changes.
        if (actions != null && !actions.isEmpty()) {
            Map<String, Object> action = actions.get(0);
            action.put("label", configTypeName);
            // The front end tells this button apart from other guide cards by this eventName.
            action.put("eventName", "setSkipCondition");
        }

        // The card is sent before the result is built, so the user sees it even though the
        // function then returns.
        CardBuilder.sendCard(guideCard, context.getRawSender());
        // With nodeName "经理审批", the text ends with "节点：经理审批", telling the model the card is shown
        // and a reply is pending.
        return FunctionResult.success(String.format(
                ResManager.loadKDString("已向用户展示%1$s引导卡片，等待用户操作。节点：%2$s",
                        "SetSkipConditionFunction_7", "bos-wf-formplugin"), configTypeName, nodeName));
    }

    // ========== 私有工具方法 ==========

    private String getStringField(JsonNode node, String field, String defaultValue) {
        // Any present field is read as text, so a number such as 5 becomes "5" rather than falling
        // back to the default.
        return node.has(field) ? node.get(field).asText() : defaultValue;
    }
}
