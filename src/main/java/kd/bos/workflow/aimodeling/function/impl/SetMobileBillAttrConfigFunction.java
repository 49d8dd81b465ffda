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
 * 设置移动端单据修改设置函数
 * 返回引导卡片，提示用户当前不支持 AI 直接设置，请手动操作
 */
public class SetMobileBillAttrConfigFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(SetMobileBillAttrConfigFunction.class);

    /**
     * 函数参数定义
     */
    public static class Params {
        /**
         * The fields only shape the generated schema; execute reads the JSON keys nodeId and
         * nodeName by literal string, so a renamed field must be matched there.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetMobileBillAttrConfigFunction_nodeId)
        private String nodeId;
        
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetMobileBillAttrConfigFunction_nodeName)
        private String nodeName;
        
    }
    
    @Override
    public String getName() {
        // Identical to the eventName put on the card button in executeGuideMode; a rename has to
        // change both.
        return "setMobileBillAttrConfig";
    }

    @Override
    public String getDescription() {
        // The Chinese text is the default and the key with the bos-wf-formplugin project lets
        // ResManager supply a localized version; the text says the function only touches
        // billSetting.mobilePageAttrConfig, which is why it is offered for parallel calls.
        return ResManager.loadKDString(
            "设置节点的移动端单据修改权限。当前仅支持引导模式：提示用户当前不支持 AI 直接设置移动端单据修改权限，展示引导卡片让用户点击，点击后弹出移动端单据属性配置页面进行设置。"
                + "当用户说'设置移动端单据修改权限'、'配置移动端单据修改设置'、'移动端字段修改权限'等涉及移动端单据修改权限的场景时调用此函数。"
                + "【支持并行调用】本函数操作独立的 BPMN 属性（billSetting.mobilePageAttrConfig），可与修改节点其他维度配置的函数在同一轮并行调用。", 
            "SetMobileBillAttrConfigFunction_1", "bos-wf-formplugin", new Object[0]);
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    @Override
    public boolean shouldInterrupt() {
        // True for every call, independent of arguments and of whether execute succeeds.
        return true;
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        JsonNode args = parseArguments(arguments);
        
        // Absent keys become empty strings; nodeName is never validated, so {"nodeId":"u1"}
        // proceeds with a blank name in every later message.
        String nodeId = getStringField(args, "nodeId", "");
        String nodeName = getStringField(args, "nodeName", "");
        
        // 验证节点ID
        if (nodeId.isEmpty()) {
            return FunctionResult.fail(
                ResManager.loadKDString("节点ID不能为空", "SetMobileBillAttrConfigFunction_2", "bos-wf-formplugin", new Object[0]));
        }

        // 获取流程模型，验证节点类型
        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(
                ResManager.loadKDString("无法获取流程模型", "SetMobileBillAttrConfigFunction_3", "bos-wf-formplugin", new Object[0]));
        }
        // A null result would fail the instanceof test below, so one check rejects both a null
        // lookup and a non-user-task node.
        FlowElement element = bpmnModel.getFlowElement(nodeId);

        if (!(element instanceof UserTask)) {
            // The pattern uses positional %1$s for the name and %2$s for the ID, so nodeName
            // Approve and nodeId u1 read 'Approve'(u1).
            return FunctionResult.fail(String.format(
                ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置移动端单据修改权限", 
                    "SetMobileBillAttrConfigFunction_4", "bos-wf-formplugin", new Object[0]), nodeName, nodeId));
        }
        return executeGuideMode(nodeId, nodeName, context);

    }
    
    /**
     * 执行引导模式：返回卡片让用户点击
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        // Loaded once and reused for title, description text, button label and response, so all
        // four stay in step.
        String configTypeName = ResManager.loadKDString("移动端单据修改设置", "SetMobileBillAttrConfigFunction_5", "bos-wf-formplugin", new Object[0]);
        Map<String, Object> card = CardBuilder.buildGuideCard(nodeId, nodeName, null);
        card.put("title", configTypeName);
        // Unlike the other guide functions, the description pattern embeds configTypeName through
        // %s instead of naming the setting in its own text.
        card.put("description", String.format(ResManager.loadKDString("当前暂不支持 AI 直接设置%s，请点击下方按钮手动设置", "SetMobileBillAttrConfigFunction_6", "bos-wf-formplugin", new Object[0]), configTypeName));
        
        // 修改操作按钮
        List<Map<String, Object>> actions = (List<Map<String, Object>>) card.get("actions");
        // Only the first action gets the new label and event; with no actions the card is still
        // sent, just without a relabelled button. A non-List value under actions throws
        // ClassCastException at the unchecked cast above.
        if (actions != null && !actions.isEmpty()) {
            Map<String, Object> action = actions.get(0);
            action.put("label", configTypeName);
            action.put("eventName", "setMobileBillAttrConfig");
        }
        
        // Sending happens before the result is built, so the card reaches the user even though
        // only the returned text goes back to the caller.
        CardBuilder.sendCard(card, context.getRawSender());
        
        String responseMessage = String.format(
            ResManager.loadKDString("已向用户展示%1$s引导卡片，等待用户操作。节点：%2$s", "SetMobileBillAttrConfigFunction_7", "bos-wf-formplugin", new Object[0]), 
            configTypeName, nodeName);
        
        return FunctionResult.success(responseMessage);
    }
    
    private String getStringField(JsonNode node, String field, String defaultValue) {
        // asText renders a number 7 as "7" and a JSON null as "null"; the latter is non-empty, so
        // it passes the ID check and then fails the node lookup.
        return node.has(field) ? node.get(field).asText() : defaultValue;
    }
}
