/*
 * Lets the model switch batch approval on or off and set its decision-item code on an approval
 * node of the current BPMN model, or else shows the user a guide card for the batch-approval
 * condition, which is edited only in a dialog. execute validates the node, picks the mode from
 * which optional arguments are present and non-null, and calls executeDirectMode,
 * executeGuideMode, or both in that order. Direct writes change the AuditTask's BatchApproveModel
 * inside the context's model and flag the context for refresh. Guide mode sends the card through
 * the context's raw sender.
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
import kd.bos.workflow.bpmn.model.BatchApproveModel;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;

/**
 * 设置审批节点批量同意配置功能
 * 
 * <p>支持两种模式：</p>
 * <ul>
 *   <li><b>guide模式</b>：当用户要求设置批量同意时，展示引导卡片让用户通过条件规则弹窗配置</li>
 *   <li><b>direct模式</b>：当用户只要求开启/关闭批量同意、设置批量同意决策项时，直接写入配置</li>
 * </ul>
 */
public class SetBatchApproveConditionFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(SetBatchApproveConditionFunction.class);

    /**
     * Function 参数定义
     */
    public static class Params {

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetBatchApproveConditionFunction_nodeId)
        private String nodeId;
        
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetBatchApproveConditionFunction_nodeName)
        private String nodeName;

        /**
         * Boxed Boolean so the flag can be left out; an absent or null value leaves the stored
         * setting untouched, and if batchApproveDec is also absent, guide mode is chosen.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetBatchApproveConditionFunction_batchApprove)
        private Boolean batchApprove;
        
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetBatchApproveConditionFunction_batchApproveDec)
        private String batchApproveDec;
    }
    
    @Override
    public String getName() {
        // Same text as the eventName put on the guide card's first action, so the card's button
        // points back at this function.
        return "setBatchApproveCondition";
    }
    
    @Override
    public String getDescription() {
        return ResManager.loadKDString("设置审批节点的批量同意条件。支持两种模式：1) guide模式：当用户要求设置批量同意条件时，展示引导卡片让用户通过条件规则弹窗配置；2) direct模式：当用户只要求开启/关闭批量同意、设置批量同意决策项时，直接写入配置。"
        		+ "【触发场景】当用户说'设置批量同意条件'、'开启批量同意'、'批量同意决策项'等涉及批量同意的场景时调用此函数。"
                + "注意：批量同意条件(batchApproveCond)为条件规则，只能通过弹窗配置，AI无法直接设置。"
        		+ "【支持并行调用】本函数操作独立的 BPMN 属性（batchApprove），可与修改节点其他维度配置的函数在同一轮并行调用。",
        		"SetBatchApproveConditionFunction_1", "bos-wf-formplugin");
    }
    
    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema is derived from the annotated fields of Params, where only nodeId and
        // nodeName are marked required.
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }
    
    /**
     * Returns true for every call, including a direct call that only turns batch approval off and
     * sends no card.
     */
    @Override
    public boolean shouldInterrupt() {
        // guide模式会展示卡片，需要中断等待用户操作
        return true;
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        JsonNode args = parseArguments(arguments);

        String nodeId = getStringField(args, "nodeId", "");
        String nodeName = getStringField(args, "nodeName", "");

        // 验证必填参数
        if (nodeId.isEmpty()) {
            return FunctionResult.fail(ResManager.loadKDString("节点ID不能为空", 
                    "SetBatchApproveConditionFunction_2", "bos-wf-formplugin"));
        }

        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString("无法获取流程模型",
                    "SetBatchApproveConditionFunction_3", "bos-wf-formplugin"));
        }

        FlowElement flowElement = bpmnModel.getFlowElement(nodeId);
        // instanceof is false for null too, so an unknown nodeId and a non-approval node fail
        // alike; the cast in executeDirectMode depends on this check.
        if (!(flowElement instanceof AuditTask)) {
            return FunctionResult.fail(String.format(
                    ResManager.loadKDString("节点'%1$s'(%2$s)不是审批节点，不支持设置批量同意条件",
                            "SetBatchApproveConditionFunction_4", "bos-wf-formplugin"), nodeName, nodeId));
        }

        // 检查是否有direct模式的参数
        boolean hasDirectParams = (args.has("batchApprove") && !args.get("batchApprove").isNull())
                || (args.has("batchApproveDec") && !args.get("batchApproveDec").isNull());
        
        // A field counts only if it exists and is not JSON null:
        // {"nodeId":"n1","batchApproveDec":"D1"} goes direct and then on to the card.
        if (!hasDirectParams) {
            // guide模式：无direct参数调用，展示引导卡片
            return executeGuideMode(nodeId, nodeName, context);
        }
        
        // direct模式：有参数调用
        FunctionResult directResult = executeDirectMode(nodeId, nodeName, args, context);
        // A failed write returns at once and no card is sent.
        if (!directResult.isSuccess()) {
            return directResult;
        }
        
        // 明确关闭批量同意时直接返回，否则继续展示引导卡片提示配置批量同意条件
        if (args.has("batchApprove") && !args.get("batchApprove").isNull() 
                && !args.get("batchApprove").asBoolean()) {
            // False is the only value that skips the card, even when a decision code was written
            // alongside it; true, or a decision code alone, writes first and then returns the
            // guide card's result instead of the direct summary.
            return directResult;
        }
        
        return executeGuideMode(nodeId, nodeName, context);
    }
    
    /**
     * direct模式：直接设置批量同意配置
     */
    private FunctionResult executeDirectMode(String nodeId, String nodeName, JsonNode args, ExecutionContext context) {
        BpmnModel bpmnModel = context.getBpmnModel();
        AuditTask auditTask = (AuditTask) bpmnModel.getFlowElement(nodeId);
        
        // The model is created and attached to the task before any field is set, so the writes
        // below land on the node even when it had no batch-approve settings yet.
        BatchApproveModel batchApproveModel = auditTask.getBatchApprove();
        if (batchApproveModel == null) {
            batchApproveModel = new BatchApproveModel();
            auditTask.setBatchApprove(batchApproveModel);
        }
        
        // Gets one label+value pair per written field; with batchApprove true and batchApproveDec
        // "D1" it holds the enabled text, a full-width comma, then the decision-code label
        // followed by D1.
        StringBuilder desc = new StringBuilder();
        
        // 处理批量同意
        if (args.has("batchApprove") && !args.get("batchApprove").isNull()) {
            // asBoolean converts the JSON node, so a value that does not read as true is stored as
            // false.
            boolean batchApprove = args.get("batchApprove").asBoolean();
            batchApproveModel.setBatchApprove(batchApprove);
            appendDesc(desc, ResManager.loadKDString("批量同意", "SetBatchApproveConditionFunction_8", "bos-wf-formplugin"), 
                    batchApprove ? ResManager.loadKDString("已开启", "SetBatchApproveConditionFunction_9", "bos-wf-formplugin") 
                            : ResManager.loadKDString("已关闭", "SetBatchApproveConditionFunction_10", "bos-wf-formplugin"));
        }
        
        // 处理批量同意决策项
        if (args.has("batchApproveDec") && !args.get("batchApproveDec").isNull()) {
            String batchApproveDec = args.get("batchApproveDec").asText();
            batchApproveModel.setBatchApproveDec(batchApproveDec);
            appendDesc(desc, ResManager.loadKDString("决策项编码", "SetBatchApproveConditionFunction_11", "bos-wf-formplugin"), batchApproveDec);
        }
        
        // Empty only when neither field passed the presence check; execute calls this method only
        // after at least one did.
        if (desc.length() == 0) {
            return FunctionResult.fail(ResManager.loadKDString("未提供可设置的参数",
                    "SetBatchApproveConditionFunction_12", "bos-wf-formplugin"));
        }
        
        // Set only after a successful write; a call that goes straight to guide mode never sets
        // it.
        context.setRefreshCtr(true);
        return FunctionResult.success(String.format(
            ResManager.loadKDString("已设置节点'%1$s'的%2$s", "SetBatchApproveConditionFunction_13", "bos-wf-formplugin"), 
            nodeName, desc.toString()));
    }
    
    /**
     * guide模式：展示引导卡片
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        String configTypeName = ResManager.loadKDString("批量同意条件", "SetBatchApproveConditionFunction_5", "bos-wf-formplugin");
        
        // 构建引导卡片
        Map<String, Object> guideCard = CardBuilder.buildGuideCard(nodeId, nodeName, null);
        guideCard.put("title", configTypeName);
        guideCard.put("description", String.format(
                ResManager.loadKDString("当前暂不支持 AI 直接设置%s，请点击下方按钮手动设置", 
                        "SetBatchApproveConditionFunction_6", "bos-wf-formplugin"), configTypeName));
        
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> actions = (List<Map<String, Object>>) guideCard.get("actions");
        // Only the first action is relabelled and bound to the event; a card with no actions is
        // still sent with the new title and description.
        if (actions != null && !actions.isEmpty()) {
            Map<String, Object> action = actions.get(0);
            action.put("label", configTypeName);
            action.put("eventName", "setBatchApproveCondition");
        }
        
        CardBuilder.sendCard(guideCard, context.getRawSender());
        
        // Success here only means the card was sent; the condition itself is set later by the user
        // in the dialog.
        return FunctionResult.success(String.format(
            ResManager.loadKDString("已向用户展示%1$s引导卡片，等待用户操作。节点：%2$s", 
                    "SetBatchApproveConditionFunction_7", "bos-wf-formplugin"), 
            configTypeName, nodeName));
    }
    
    /**
     * 获取字符串字段值
     */
    private String getStringField(JsonNode args, String fieldName, String defaultValue) {
        // Present fields go through asText, so a JSON null value yields the text "null" rather
        // than defaultValue, and a numeric nodeId becomes its digits.
        return args.has(fieldName) ? args.get(fieldName).asText() : defaultValue;
    }
    
    /**
     * 追加描述信息
     */
    private void appendDesc(StringBuilder desc, String name, String value) {
        // The separator goes before every pair except the first, so the summary never starts or
        // ends with a comma.
        if (desc.length() > 0) {
            desc.append("，");
        }
        desc.append(name).append(value);
    }
}
