/*
 * Takes JSON arguments from a language model and finds a sequence flow in the current process
 * model by its id. It writes name and default-flow changes straight into the model, then sends a
 * guide card whose button fires a frontend event for setting the flow's condition. execute checks
 * the id, the model and the element type in that order, returning a localized failure at the first
 * problem. applyDirectProperties changes the flow or its source node and records each change in a
 * StringBuilder through appendDesc. executeGuideMode builds the card and picks its return message
 * by whether that builder is empty.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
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
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.SequenceFlow;

/**
 * 更新连线（SequenceFlow）属性函数
 *
 * <p>更新指定连线的属性，包括连线名称、是否默认连线，直接写入配置；
 * 随后展示引导卡片，用户在前端弹窗操作设置连线条件规则。</p>
 *
 * <h3>前端弹窗交互限制</h3>
 * <p>连线条件规则需要通过前端弹窗交互配置，AI 能力目前暂不支持实现。</p>
 */
public class UpdateSequenceActionFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(UpdateSequenceActionFunction.class);

    /**
     * 函数参数定义
     */
    public static class Params {

        /**
         * Must be the id of a SequenceFlow in the model; a missing or empty value makes execute
         * fail before the model is read.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.AIUpdateSequenceAction_targetFlowId)
        private String targetFlowId;

        /**
         * Left unchanged when absent or JSON null; an empty string is still written to the flow.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.AIUpdateSequenceAction_name)
        private String name;

        /**
         * true makes this flow the source node's default, false clears it only if this flow is the
         * current default, and absent leaves the default untouched.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.AIUpdateSequenceAction_defaultFlow)
        private Boolean defaultFlow;
    }

    @Override
    public String getName() {
        return "updateSequence";
    }

    @Override
    public String getDescription() {
        // The text is loaded by resource key and tells the model when to call the function;
        // execute runs the direct write and then the guide card on every call.
        return ResManager.loadKDString(
                "更新指定连线（SequenceFlow）的属性，包括连线名称、条件规则、是否默认连线。"
                        + "支持两种模式："
                        + "1) guide模式：当用户要求设置连线条件规则时，展示引导卡片让用户通过条件规则弹窗配置；"
                        + "2) direct模式：当用户要求修改连线名称、设置/取消默认连线时，直接写入配置。"
                        + "【触发场景】当用户说'修改连线名称'、'设置连线条件'、'设为默认连线'、'取消默认连线'等涉及连线属性修改的场景时调用此函数。"
                        + "注意：连线条件规则只能通过弹窗配置，AI无法直接设置。"
                        + "【支持并行调用】本函数操作独立的连线属性（name/defaultFlow），可与修改节点其他维度配置的函数在同一轮并行调用。",
                "UpdateSequenceActionFunction_1",
                "bos-wf-formplugin");
    }

    /**
     * The schema is built from the fields and annotations of Params, so adding a field there also
     * changes what the model may send.
     */
    @Override
    public Map<String, Object> getParametersSchema() {
        // 使用公共工具类生成 JSON Schema
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    /**
     * 需要中断消息流，展示弹窗卡片后等待用户操作
     *
     * @return true 表示需要中断
     */
    @Override
    public boolean shouldInterrupt() {
        return true;
    }

    /**
     * 执行函数：先直接写入属性，再展示引导卡片
     */
    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        JsonNode args = parseArguments(arguments);

        // ===== 直接写入的参数 =====
        String targetFlowId = getStringField(args, "targetFlowId", "");
        String name = getStringField(args, "name", null);
        // A JSON null is treated like absence, so nothing changes; otherwise Jackson's asBoolean
        // is used, for example the text "true" gives true and a number 0 gives false.
        Boolean defaultFlow = args.has("defaultFlow") && !args.get("defaultFlow").isNull()
                ? args.get("defaultFlow").asBoolean() : null;

        if (targetFlowId.isEmpty()) {
            return FunctionResult.fail(ResManager.loadKDString(
                    "目标连线ID不能为空",
                    "UpdateSequenceActionFunction_2",
                    "bos-wf-formplugin"));
        }

        // 从 BpmnModel 中查找连线
        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString(
                    "无法获取流程模型",
                    "UpdateSequenceActionFunction_3",
                    "bos-wf-formplugin"));
        }

        FlowElement element = bpmnModel.getFlowElement(targetFlowId);
        if (element == null) {
            return FunctionResult.fail(String.format(ResManager.loadKDString(
                    "找不到目标连线: %1$s",
                    "UpdateSequenceActionFunction_4",
                    "bos-wf-formplugin"), targetFlowId));
        }

        // An id can also name a node, so the type is checked before the cast.
        if (!(element instanceof SequenceFlow)) {
            return FunctionResult.fail(String.format(ResManager.loadKDString(
                    "目标元素 %1$s 不是连线类型",
                    "UpdateSequenceActionFunction_5",
                    "bos-wf-formplugin"), targetFlowId));
        }

        SequenceFlow flow = (SequenceFlow) element;

        // ===== 第一步：执行直接写入属性 =====
        StringBuilder appliedDesc = new StringBuilder();
        // Changes are made in place on the shared model; appliedDesc collects "label=value" pairs
        // such as "名称=通过，默认连线=已设置".
        applyDirectProperties(flow, targetFlowId, name, defaultFlow, bpmnModel, appliedDesc);

        // 标记需要刷新
        if (appliedDesc.length() > 0) {
            // A refresh is requested only when something was written; for example, defaultFlow
            // false on a flow that is not the default appends nothing, so no refresh is requested.
            context.setRefreshCtr(true);
        }

        // 连线名称（优先用新名称，其次用原名称，最后用 ID）
        String flowName = name != null ? name : flow.getName();
        if (flowName == null || flowName.isEmpty()) {
            flowName = targetFlowId;
        }

        // ===== 第二步：执行引导模式（展示条件规则弹窗卡片）=====
        return executeGuideMode(targetFlowId, flowName, appliedDesc, context);
    }

    /**
     * 引导模式：展示弹窗引导卡片让用户配置连线条件规则
     */
    private FunctionResult executeGuideMode(String flowId, String flowName,
                                             StringBuilder appliedDesc, ExecutionContext context) {
        // This one localized label serves as the card title, the button label and part of both
        // return messages.
        String configTypeName = ResManager.loadKDString("连线条件", "UpdateSequenceActionFunction_6", "bos-wf-formplugin");

        // 构建卡片
        Map<String, Object> card = new LinkedHashMap<>(4);
        card.put("title", configTypeName);
        if (flowName != null && !flowName.isEmpty()) {
            card.put("subtitle", String.format(ResManager.loadKDString(
                    "连线：%1$s",
                    "UpdateSequenceActionFunction_7",
                    "bos-wf-formplugin"), flowName));
        }
        card.put("description", String.format(ResManager.loadKDString(
                "当前暂不支持 AI 直接设置%1$s，请点击下方按钮手动设置",
                "UpdateSequenceActionFunction_8",
                "bos-wf-formplugin"), configTypeName));
        card.put("layout", "vertical");

        List<Map<String, Object>> actions = new ArrayList<>(4);
        Map<String, Object> action = new LinkedHashMap<>(4);
        action.put("label", configTypeName);
        action.put("actionType", "customEvent");
        // The frontend handler receives this event name together with eventData, which uses flowId
        // to pick the flow whose condition dialog to open.
        action.put("eventName", "setSequenceCondition");

        Map<String, Object> eventData = new LinkedHashMap<>(4);
        eventData.put("flowId", flowId);
        eventData.put("flowName", flowName);
        action.put("eventData", eventData);
        actions.add(action);
        card.put("actions", actions);

        // The card goes out before the result is returned; because shouldInterrupt is true, the
        // conversation then waits for the user's action.
        CardBuilder.sendCard(card, context.getRawSender());

        // 组合返回消息（包含直接写入内容 + 引导操作提示）
        if (appliedDesc.length() > 0) {
            // This message is used when at least one property was written, so the model learns
            // both what changed and that a card is pending.
            return FunctionResult.success(String.format(ResManager.loadKDString(
                    "已更新连线'%1$s'的%2$s，并展示%3$s引导卡片，等待用户操作",
                    "UpdateSequenceActionFunction_16",
                    "bos-wf-formplugin"), flowName, appliedDesc.toString(), configTypeName));
        }

        return FunctionResult.success(String.format(ResManager.loadKDString(
                "已向用户展示%1$s引导卡片，等待用户操作。连线：%2$s",
                "UpdateSequenceActionFunction_9",
                "bos-wf-formplugin"), configTypeName, flowName));
    }

    // ============== 直接写入属性辅助方法 ==============

    /**
     * 应用直接写入模式的属性变更
     */
    private void applyDirectProperties(SequenceFlow flow, String flowId, String name,
                                        Boolean defaultFlow, BpmnModel bpmnModel, StringBuilder desc) {
        // name
        if (name != null) {
            flow.setName(name);
            appendDesc(desc, ResManager.loadKDString("名称", "UpdateSequenceActionFunction_10", "bos-wf-formplugin"), name);
        }

        // defaultFlow
        if (defaultFlow != null) {
            // The default flow is stored on the source node, not on the flow; if sourceRef is null
            // or does not resolve to a FlowNode, the request is dropped and nothing is appended.
            String sourceRef = flow.getSourceRef();
            if (sourceRef != null) {
                FlowElement sourceElem = bpmnModel.getFlowElement(sourceRef);
                if (sourceElem instanceof FlowNode) {
                    FlowNode sourceNode = (FlowNode) sourceElem;
                    if (defaultFlow) {
                        // This replaces any earlier default on the node, because the node holds a
                        // single default flow id.
                        sourceNode.setDefaultFlow(flowId);
                        appendDesc(desc, ResManager.loadKDString("默认连线", "UpdateSequenceActionFunction_11", "bos-wf-formplugin"),
                                ResManager.loadKDString("已设置", "UpdateSequenceActionFunction_12", "bos-wf-formplugin"));
                    } else if (flowId.equals(sourceNode.getDefaultFlow())) {
                        sourceNode.setDefaultFlow(null);
                        appendDesc(desc, ResManager.loadKDString("默认连线", "UpdateSequenceActionFunction_11", "bos-wf-formplugin"),
                                ResManager.loadKDString("已取消", "UpdateSequenceActionFunction_13", "bos-wf-formplugin"));
                    }
                }
            }
        }

    }

    /**
     * Returns defaultValue for a missing field or JSON null; any other value goes through asText,
     * so a number 12 becomes "12".
     */
    private String getStringField(JsonNode node, String field, String defaultValue) {
        if (node.has(field) && !node.get(field).isNull()) {
            return node.get(field).asText();
        }
        return defaultValue;
    }

    private void appendDesc(StringBuilder desc, String label, String value) {
        // The separator goes only between entries, so a single change produces no leading comma.
        if (desc.length() > 0) {
            desc.append("，");
        }
        desc.append(label).append("=").append(value);
    }
}
