/*
 * Handles an AI-invoked request to configure automatic approval on one approval node of the
 * process model held in the ExecutionContext. execute reads the JSON arguments and checks the node
 * ID, the model and that the node is an AuditTask. It then picks a path by whether
 * autoAuditWhenMatch, autoOpinionWhenMatch or processHandler is present and non-null. With none of
 * them, it only sends a guide card so the user can open the condition-rule dialog. With any of
 * them, it first writes those values into the node's AutoAudit object and sets the context refresh
 * flag, then sends the same card unless the switch was turned off.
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
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.AutoAudit;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;

/**
 * 设置自动审批条件函数
 * 提供两种模式：
 * 1. guide模式：当用户要求设置自动审批条件时，展示引导卡片让用户通过条件规则弹窗配置
 * 2. direct模式：当用户只要求开启/关闭自动审批、设置自动审批意见或处理人时，直接写入配置
 */
public class SetAutoAuditConditionFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(SetAutoAuditConditionFunction.class);

    /**
     * Used only to build the parameter schema from its annotations; execute and executeDirectMode
     * read the raw JSON by string keys, so a field renamed here must also be renamed in those
     * string literals.
     */
    public static class Params {
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetAutoAuditConditionFunction_nodeId)
        private String nodeId;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetAutoAuditConditionFunction_nodeName)
        private String nodeName;

        /**
         * The three optional fields have no default; execute treats an absent key and an explicit
         * JSON null alike, as "leave unchanged".
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAutoAuditConditionFunction_autoAuditWhenMatch)
        private Boolean autoAuditWhenMatch;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAutoAuditConditionFunction_autoOpinionWhenMatch)
        private String autoOpinionWhenMatch;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAutoAuditConditionFunction_processHandler)
        private String processHandler;
    }

    @Override
    public String getName() {
        // The same string is set as the card button's eventName in executeGuideMode.
        return "setAutoAuditCondition";
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString(
                "设置审批节点的自动审批条件。支持两种模式："
                        + "1) guide模式：当用户要求设置自动审批条件时，展示引导卡片让用户通过条件规则弹窗配置；"
                        + "2) direct模式：当用户只要求开启/关闭自动审批、设置自动审批意见或处理人时，直接写入配置。"
                        + "【触发场景】当用户说'设置自动审批条件'、'开启自动审批'、'满足条件时自动审批'、"
                        + "'自动审批意见'、'自动审批处理人'等涉及自动审批的场景时调用此函数。"
                        + "注意：自动审批条件(autoAuditCondition)为条件规则，只能通过弹窗配置，AI无法直接设置。"
                        + "【支持并行调用】本函数操作独立的 BPMN 属性（autoAudit），可与修改节点其他维度配置的函数在同一轮并行调用。",
                "SetAutoAuditConditionFunction_1", "bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    @Override
    public boolean shouldInterrupt() {
        return true;
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        JsonNode args = parseArguments(arguments);
        // For a key present with JSON null, Jackson's asText yields the text "null", which is not
        // empty and so passes the check below.
        String nodeId = getStringField(args, "nodeId", "");
        String nodeName = getStringField(args, "nodeName", "");

        if (nodeId.isEmpty()) {
            return FunctionResult.fail(ResManager.loadKDString("节点ID不能为空", "SetAutoAuditConditionFunction_2",
                    "bos-wf-formplugin"));
        }

        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString("无法获取流程模型", "SetAutoAuditConditionFunction_3",
                    "bos-wf-formplugin"));
        }

        // 校验节点是否为审批节点
        FlowElement flowElement = bpmnModel.getFlowElement(nodeId);
        // instanceof is also false when getFlowElement finds nothing, so an unknown ID fails here
        // with the same "not an approval node" message.
        if (!(flowElement instanceof AuditTask)) {
            return FunctionResult.fail(String.format(
                    ResManager.loadKDString("节点'%1$s'(%2$s)不是审批节点，不支持设置自动审批条件", "SetAutoAuditConditionFunction_4",
                            "bos-wf-formplugin"),
                    nodeName, nodeId));
        }

        // 判断使用哪种模式：如果指定了自动审批相关的直接参数，使用direct模式
        boolean hasDirectParam = (args.has("autoAuditWhenMatch") && !args.get("autoAuditWhenMatch").isNull())
                || (args.has("autoOpinionWhenMatch") && !args.get("autoOpinionWhenMatch").isNull())
                || (args.has("processHandler") && !args.get("processHandler").isNull());

        // With {"nodeId":"n1","autoOpinionWhenMatch":"同意"}, the opinion is written and, because
        // the switch is absent, the guide card is still shown. With
        // {"nodeId":"n1","autoAuditWhenMatch":false}, only the switch is written and no card is
        // sent.
        if (!hasDirectParam) {
            // guide模式：展示引导卡片让用户手动配置自动审批条件
            return executeGuideMode(nodeId, nodeName, context);
        } else {
            // 先执行direct模式设置直接配置参数
            FunctionResult directResult = executeDirectMode(nodeId, nodeName, args, context);
            // On failure, nothing further runs and no card is sent.
            if (!directResult.isSuccess()) {
                return directResult;
            }

            // 如果关闭了自动审批开关，则不展示卡片
            if (args.has("autoAuditWhenMatch") && !args.get("autoAuditWhenMatch").isNull()
                    && !args.get("autoAuditWhenMatch").asBoolean()) {
                // Only this path returns the direct-mode text. When the card is shown, the caller
                // gets the guide-mode message instead, although the direct writes have already
                // been applied.
                return directResult;
            }
            // 再执行guide模式让用户手动配置自动审批条件
            return executeGuideMode(nodeId, nodeName, context);
        }
    }

    /**
     * Guide 模式：发送引导卡片
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        String configTypeName = ResManager.loadKDString("自动审批条件", "SetAutoAuditConditionFunction_5",
                "bos-wf-formplugin");
        String actionExtra = null;
        Map<String, Object> card = CardBuilder.buildGuideCard(nodeId, nodeName, actionExtra);

        // Overwrites whatever title and description buildGuideCard put in the card.
        card.put("title", configTypeName);
        card.put("description",
                String.format(
                        ResManager.loadKDString("当前暂不支持 AI 直接设置%s，请点击下方按钮手动设置",
                                "SetAutoAuditConditionFunction_6", "bos-wf-formplugin"),
                        configTypeName));

        // 动态更新按钮
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> actions = (List<Map<String, Object>>) card.get("actions");
        // Only the first action is relabelled and rebound. If the builder returns no actions, the
        // card is sent with no button changed.
        if (actions != null && !actions.isEmpty()) {
            Map<String, Object> action = actions.get(0);
            action.put("label", configTypeName);
            action.put("eventName", "setAutoAuditCondition");
        }

        // The card is sent before success is returned, and success does not depend on anything
        // sendCard reports back.
        CardBuilder.sendCard(card, context.getRawSender());

        return FunctionResult.success(String.format(
                ResManager.loadKDString("已向用户展示%1$s引导卡片，等待用户操作。节点：%2$s", "SetAutoAuditConditionFunction_7",
                        "bos-wf-formplugin"),
                configTypeName, nodeName));
    }

    /**
     * Direct 模式：直接写入自动审批配置
     */
    private FunctionResult executeDirectMode(String nodeId, String nodeName, JsonNode args, ExecutionContext context) {
        // The cast relies on execute having already confirmed that this node is an AuditTask.
        // Called without that check, it could throw.
        AuditTask auditTask = (AuditTask) context.getBpmnModel().getFlowElement(nodeId);

        AutoAudit autoAudit = auditTask.getAutoAudit();
        // A new AutoAudit is attached to the node before the setters run, so the values land on
        // the model rather than on a detached object.
        if (autoAudit == null) {
            autoAudit = new AutoAudit();
            auditTask.setAutoAudit(autoAudit);
        }

        StringBuilder desc = new StringBuilder();

        if (args.has("autoAuditWhenMatch") && !args.get("autoAuditWhenMatch").isNull()) {
            // Jackson's asBoolean maps a non-boolean value such as the text "yes" to false, which
            // turns the switch off.
            boolean value = args.get("autoAuditWhenMatch").asBoolean();
            autoAudit.setAutoAuditWhenMatch(value);
            appendDesc(desc, ResManager.loadKDString("自动审批开关", "SetAutoAuditConditionFunction_8",
                    "bos-wf-formplugin"), value
                            ? ResManager.loadKDString("已开启", "SetAutoAuditConditionFunction_9", "bos-wf-formplugin")
                            : ResManager.loadKDString("已关闭", "SetAutoAuditConditionFunction_10", "bos-wf-formplugin"));
        }

        if (args.has("autoOpinionWhenMatch") && !args.get("autoOpinionWhenMatch").isNull()) {
            // asText also accepts non-string JSON, for example the number 5 is stored as "5".
            String value = args.get("autoOpinionWhenMatch").asText();
            autoAudit.setAutoOpinionWhenMatch(value);
            appendDesc(desc, ResManager.loadKDString("自动审批意见", "SetAutoAuditConditionFunction_11",
                    "bos-wf-formplugin"), value);
        }

        if (args.has("processHandler") && !args.get("processHandler").isNull()) {
            String value = args.get("processHandler").asText();
            autoAudit.setProcessHandler(value);
            appendDesc(desc, ResManager.loadKDString("自动审批处理人", "SetAutoAuditConditionFunction_12",
                    "bos-wf-formplugin"), value);
        }

        // desc stays empty only when none of the three keys is present and non-null. Because
        // execute calls this only after detecting at least one, this guards other callers.
        if (desc.length() == 0) {
            return FunctionResult.fail(ResManager.loadKDString("未提供可设置的参数", "SetAutoAuditConditionFunction_13",
                    "bos-wf-formplugin"));
        }

        // The refresh flag is set only after at least one value has been written to the model.
        context.setRefreshCtr(true);
        return FunctionResult.success(String.format(
                ResManager.loadKDString("已设置节点'%1$s'的%2$s", "SetAutoAuditConditionFunction_14", "bos-wf-formplugin"),
                nodeName, desc.toString()));
    }

    private String getStringField(JsonNode node, String field, String defaultValue) {
        // Returns the default only when the key is missing; a present null or a number is
        // converted to text, not defaulted.
        return node.has(field) ? node.get(field).asText() : defaultValue;
    }

    /**
     * Joins entries with a full-width comma and puts label and value together with no separator.
     * For example, the switch turned on and then opinion "同意" give "自动审批开关已开启，自动审批意见同意".
     */
    private void appendDesc(StringBuilder desc, String label, String value) {
        if (desc.length() > 0) {
            desc.append("，");
        }
        desc.append(label).append(value);
    }
}
