/*
 * Handles a request to set a node's task subject without changing the model itself: it checks that
 * the node is a user task in the context's BPMN model, then sends the user a guide card whose
 * first button carries the event name setTaskSubject. execute parses the arguments and returns a
 * failure result for an empty node ID, a missing model or a node that is not a user task. Only
 * after those checks does it call executeGuideMode, which builds, adjusts and sends the card
 * through CardBuilder and returns a success text naming the node. The parameter schema comes from
 * the nested Params class.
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
 * 设置任务主题（引导模式）
 * 当前仅支持引导模式：展示引导卡片让用户点击按钮，弹出任务主题配置页面
 */
public class SetTaskSubjectFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(SetTaskSubjectFunction.class);

    /**
     * Serves only as the schema source for getParametersSchema. Both fields are marked required,
     * yet execute still falls back to an empty string when either is absent.
     */
    public static class Params {

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetTaskSubjectFunction_nodeId)
        private String nodeId;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetTaskSubjectFunction_nodeName)
        private String nodeName;
    }

    @Override
    public String getName() {
        // Same text as the eventName put on the card button below, though the two strings are set
        // separately.
        return "setTaskSubject";
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString(
            "设置节点的任务主题。当前仅支持引导模式：提示用户当前不支持 AI 直接设置任务主题，"
            + "展示引导卡片让用户点击，点击后弹出任务主题配置页面进行设置。"
            + "当用户说'设置任务主题'、'修改任务主题'、'设置节点主题'等涉及任务主题配置的场景时调用此函数。"
            + "【支持并行调用】本函数操作独立的 BPMN 属性（subject），可与修改节点其他维度配置的函数在同一轮并行调用。",
            "SetTaskSubjectFunction_1",
            "bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    @Override
    public boolean shouldInterrupt() {
        // Fixed at true, in line with the guide flow: the result only says a card was shown, and
        // the next step depends on the user's click.
        return true;
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        JsonNode args = parseArguments(arguments);
        // A missing field becomes an empty string, while a present field is converted with asText,
        // so non-string values arrive in their text form.
        String nodeId = getStringField(args, "nodeId", "");
        String nodeName = getStringField(args, "nodeName", "");

        // Only an exact empty string is caught here; any other unknown ID reaches the user-task
        // check below.
        if (nodeId.isEmpty()) {
            return FunctionResult.fail(
                ResManager.loadKDString("节点ID不能为空", "SetTaskSubjectFunction_2", "bos-wf-formplugin"));
        }

        // 获取节点对应的 FlowElement（从原始 BPMN 模型）
        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(
                ResManager.loadKDString("无法获取流程模型", "SetTaskSubjectFunction_3", "bos-wf-formplugin"));
        }
        FlowElement flowElement = bpmnModel.getFlowElement(nodeId);
        // If the lookup gives null, instanceof is false, so an unknown ID gets the same failure as
        // a node of another type. nodeName appears only in the message: nodeName Approve with
        // nodeId n1 yields a message naming 'Approve'(n1).
        if (!(flowElement instanceof UserTask)) {
            return FunctionResult.fail(String.format(
                ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置任务主题",
                    "SetTaskSubjectFunction_4", "bos-wf-formplugin"), nodeName, nodeId));
        }

        // 当前仅支持引导模式
        return executeGuideMode(nodeId, nodeName, context);
    }

    /**
     * 引导模式：展示卡片让用户点击设置
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName,
                                             ExecutionContext context) {
        // The third argument is null, and the title and description the builder sets are
        // overwritten by the two puts that follow.
        Map<String, Object> card = CardBuilder.buildGuideCard(nodeId, nodeName, null);
        card.put("title", ResManager.loadKDString("设置任务主题",
            "SetTaskSubjectFunction_5", "bos-wf-formplugin"));
        card.put("description", ResManager.loadKDString("当前暂不支持 AI 直接设置任务主题，请点击下方按钮手动设置",
            "SetTaskSubjectFunction_6", "bos-wf-formplugin"));

        // 修改 action 按钮为任务主题设置
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> actions = (List<Map<String, Object>>) card.get("actions");
        // Only the first action is relabelled and retargeted. If the card has no actions list or
        // the list is empty, the card is sent with just the new title and description.
        if (actions != null && !actions.isEmpty()) {
            Map<String, Object> action = actions.get(0);
            action.put("label", ResManager.loadKDString("设置任务主题",
                "SetTaskSubjectFunction_5", "bos-wf-formplugin"));
            // 使用自定义事件名，前端据此打开任务主题配置页面
            action.put("eventName", "setTaskSubject");
        }

        // 发送卡片
        CardBuilder.sendCard(card, context.getRawSender());

        // The success text only reports that the card was shown and names the node; the subject
        // itself is not set here.
        return FunctionResult.success(String.format(
            ResManager.loadKDString("已向用户展示任务主题设置引导卡片，等待用户操作。节点：%s",
                "SetTaskSubjectFunction_7", "bos-wf-formplugin"), nodeName));
    }

    /**
     * Checks has before get so an absent field yields the default instead of a null node.
     */
    private String getStringField(JsonNode node, String field, String defaultValue) {
        return node.has(field) ? node.get(field).asText() : defaultValue;
    }
}
