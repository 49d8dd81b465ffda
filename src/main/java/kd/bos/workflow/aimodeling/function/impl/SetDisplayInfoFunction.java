/*
 * Exposes a model-callable function, setDisplayInfo, that sets how a user task's participants are
 * displayed. execute parses the JSON arguments and rejects an empty nodeId, a missing BpmnModel or
 * a node that is not a UserTask. It then branches on whether displayInfo is present and non-null.
 * Without it, executeGuideMode sends a guide card whose first button fires setDisplayInfo and
 * leaves the setup to the user. With it, executeDirectMode writes the string onto the task's
 * participant model, turns on displaySetting and flags the context for refresh.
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
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.bpmn.model.UserTask;

/**
 * 设置节点参与人显示信息函数。
 *
 * 支持两种使用场景：
 * 1. 引导模式：当用户要求设置参与人显示信息但未描述具体显示内容时，展示引导卡片让用户通过弹窗配置。
 * 2. 直接模式：当用户明确提供了参与人显示信息（displayInfo）时，直接写入配置，同时自动开启displaySetting。
 */
public class SetDisplayInfoFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(SetDisplayInfoFunction.class);

    /**
     * 函数参数定义。
     */
    public static class Params {
        /**
         * These annotated fields only shape the schema built from Params.class; execute reads the
         * values from the raw JSON, never from a Params instance.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetDisplayInfoFunction_nodeId)
        private String nodeId;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetDisplayInfoFunction_nodeName)
        private String nodeName;

        /**
         * Optional in the schema, and whether it is present and non-null is what picks direct mode
         * over guide mode in execute.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDisplayInfoFunction_displayInfo)
        private String displayInfo;
    }

    @Override
    public String getName() {
        // Same string the guide card later sets as its button eventName.
        return "setDisplayInfo";
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString("设置节点参与人显示信息。支持两种模式："
                + "1) guide模式：当用户要求设置参与人显示信息但未描述具体内容时，展示引导卡片让用户通过弹窗配置；"
                + "2) direct模式：当用户提供了具体的参与人显示信息字符串(displayInfo)时，直接写入配置，"
                + "同时自动开启displaySetting。"
                + "【触发场景】当用户说'设置参与人显示信息'、'配置参与人显示格式'、'参与人显示为某某格式'等涉及参与人显示信息的场景时调用此函数。"
                + "【支持并行调用】本函数操作独立的 BPMN 属性（participant.displayInfo），可与修改节点其他维度配置的函数在同一轮并行调用。", "SetDisplayInfoFunction_1", "bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema comes from the annotated Params fields, so adding or changing a field there
        // changes what the model may send.
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    /**
     * 本函数执行后中断大模型调用。
     *
     * @return true，表示执行后中断大模型循环
     */
    @Override
    public boolean shouldInterrupt() {
        return true;
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        // 解析LLM传递的JSON参数字符串
        JsonNode args = parseArguments(arguments);
        // A missing field gives the empty default, but a JSON null gives the text "null", because
        // Jackson's NullNode.asText returns that, so it passes the empty check below.
        String nodeId = getStringField(args, "nodeId", "");
        String nodeName = getStringField(args, "nodeName", "");

        // nodeId必填，不能为空
        if (nodeId.isEmpty()) {
            return FunctionResult.fail(ResManager.loadKDString("节点ID不能为空", "SetDisplayInfoFunction_2", "bos-wf-formplugin"));
        }

        // 获取流程模型，后续操作均需要通过BpmnModel定位节点
        BpmnModel bpmnModel = context.getBpmnModel();
        // Checked before any lookup because both modes locate the node through this model.
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString("无法获取流程模型", "SetDisplayInfoFunction_3", "bos-wf-formplugin"));
        }

        // 根据nodeId从流程模型中定位节点
        FlowElement element = bpmnModel.getFlowElement(nodeId);
        // 仅人工任务节点(UserTask)支持设置参与人显示信息，其他节点类型不支持
        if (!(element instanceof UserTask)) {
            // An unknown nodeId makes getFlowElement's result fail the instanceof test too, so it
            // gets this same message; nodeName is used only for wording here.
            return FunctionResult.fail(String.format(
                    ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置参与人显示信息", "SetDisplayInfoFunction_4", "bos-wf-formplugin"), nodeName, nodeId));
        }

        // 判断使用哪种模式：如果LLM提供了displayInfo参数，走直接写入模式；否则走引导卡片模式
        boolean hasDirectParam = args.has("displayInfo") && !args.get("displayInfo").isNull();

        // An explicit JSON null counts as absent and goes to guide mode, while an empty string
        // goes to direct mode and fails there.
        if (!hasDirectParam) {
            // 引导模式：用户未提供具体显示信息，展示引导卡片让用户在弹窗中进行配置
            return executeGuideMode(nodeId, nodeName, context);
        }

        // 直接模式：用户提供了具体显示信息，直接写入配置
        FunctionResult directResult = executeDirectMode(nodeId, nodeName, args, context);

        if (!directResult.isSuccess()) {
            return directResult;
        }

        return directResult;
    }

    /**
     * 引导模式：展示卡片让用户通过弹窗配置参与人显示信息。
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称
     * @param context  执行上下文
     * @return 操作结果
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        // One label reused as card title, button label, inside the description and in the returned
        // message.
        String configTypeName = ResManager.loadKDString("参与人显示信息", "SetDisplayInfoFunction_5", "bos-wf-formplugin");

        // 构建引导卡片
        Map<String, Object> card = CardBuilder.buildGuideCard(nodeId, nodeName, null);
        // Overwrites any title or description the builder may have put on the card.
        card.put("title", configTypeName);
        card.put("description", String.format(ResManager.loadKDString("请点击下方按钮设置%s", "SetDisplayInfoFunction_6", "bos-wf-formplugin"), configTypeName));

        // 配置卡片按钮：修改标签和事件名
        List<Map<String, Object>> actions = (List<Map<String, Object>>) card.get("actions");
        // Only the first action is relabelled and rerouted; a card with no actions list is still
        // sent, just without this change.
        if (actions != null && !actions.isEmpty()) {
            Map<String, Object> action = actions.get(0);
            action.put("label", configTypeName);
            // 设置按钮事件名为setDisplayInfo
            action.put("eventName", "setDisplayInfo");
        }

        // 将配置好的卡片数据推送给前端展示
        CardBuilder.sendCard(card, context.getRawSender());

        // 返回提示，等待用户在前端完成参与人显示信息的配置操作
        return FunctionResult.success(String.format(
                ResManager.loadKDString("已向用户展示%1$s引导卡片，等待用户操作。节点：%2$s", "SetDisplayInfoFunction_7", "bos-wf-formplugin"),
                configTypeName, nodeName));
    }

    /**
     * 直接模式：用户提供了具体参与人显示信息字符串，直接写入配置。
     * 写入时自动开启displaySetting。
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称
     * @param args      解析后的JSON参数
     * @param context   执行上下文
     * @return 操作结果
     */
    private FunctionResult executeDirectMode(String nodeId, String nodeName, JsonNode args, ExecutionContext context) {
        BpmnModel bpmnModel = context.getBpmnModel();
        // Relies on execute having already checked that this element is a UserTask; called with
        // any other node the cast would throw ClassCastException.
        UserTask userTask = (UserTask) bpmnModel.getFlowElement(nodeId);

        // 获取或创建参与人对象，用于持有displayInfo和displaySetting配置
        ParticipatantModel participantModel = userTask.getParticipant();
        // The new participant is attached before displayInfo is checked, so a call that then fails
        // on an empty string still leaves this participant on the task.
        if (participantModel == null) {
            participantModel = new ParticipatantModel();
            userTask.setParticipant(participantModel);
        }

        // 提取参与人显示信息字符串
        String displayInfo = args.has("displayInfo") ? args.get("displayInfo").asText() : "";

        // 显示信息为空时不写入配置
        if (displayInfo.isEmpty()) {
            // Reached for an empty string, and also for a JSON object or array, whose asText is
            // empty.
            return FunctionResult.fail(ResManager.loadKDString("未提供可设置的参数", "SetDisplayInfoFunction_11", "bos-wf-formplugin"));
        }

        // 写入参与人显示信息
        participantModel.setDisplayInfo(displayInfo);

        // 自动开启显示设置
        participantModel.setDisplaySetting(true);

        // 标记需要刷新，确保前端界面同步新配置
        context.setRefreshCtr(true);

        // Echoes the stored value, e.g. nodeName "Approve" and displayInfo "name-dept" give a
        // message naming both.
        return FunctionResult.success(String.format(
                ResManager.loadKDString("已设置节点'%1$s'的参与人显示信息：%2$s", "SetDisplayInfoFunction_12", "bos-wf-formplugin"),
                nodeName, displayInfo));
    }

    /**
     * 从JSON节点中提取字符串字段值。
     *
     * @param node      JSON节点
     * @param field     字段名
     * @param defaultValue 默认值
     * @return 字段值或默认值
     */
    private String getStringField(JsonNode node, String field, String defaultValue) {
        // Non-text values are turned into text by asText, e.g. a numeric 12 becomes "12".
        return node.has(field) ? node.get(field).asText() : defaultValue;
    }
}
