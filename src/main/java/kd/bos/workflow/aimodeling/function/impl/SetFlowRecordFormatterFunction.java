/*
 * Registers a model-callable function that changes no setting itself: for a user task node in the
 * current process model it shows the user a guide card for setting the mobile bill modification
 * config by hand. execute parses the JSON arguments and checks nodeId, then the BpmnModel from the
 * ExecutionContext, then the node type, stopping with a failure at the first problem. Only after
 * all three pass does executeGuideMode build the card, send it through the context's raw sender
 * and return a success text. Nothing in the BPMN model is written.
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
 * 设置节点的流转记录格式化插件函数
 * 返回引导卡片，提示用户当前不支持 AI 直接设置，请手动操作
 */
public class SetFlowRecordFormatterFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(SetFlowRecordFormatterFunction.class);

    /**
     * 函数参数定义
     */
    public static class Params {
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetFlowRecordFormatterFunction_nodeId)
        private String nodeId;
        
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetFlowRecordFormatterFunction_nodeName)
        private String nodeName;
        
    }
    
    @Override
    public String getName() {
        return "setFlowRecordFormatter";
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString(
            "设置节点的流转记录格式化插件。当前仅支持引导模式：提示用户当前不支持 AI 直接设置流转记录格式化插件，展示引导卡片让用户点击，点击后弹出外部接口配置页面进行设置。"
                + "当用户说'设置记录格式化'、'设置流转记录格式化插件'、'格式化流程记录'等涉及流转记录格式化插件配置的场景时调用此函数。"
                + "【支持并行调用】本函数操作独立的 BPMN 属性（flowRecordFormatter），可与修改节点其他维度配置的函数在同一轮并行调用。", 
            "SetFlowRecordFormatterFunction_1", "bos-wf-formplugin", new Object[0]);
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
        
        String nodeId = getStringField(args, "nodeId", "");
        String nodeName = getStringField(args, "nodeName", "");
        
        // 验证节点ID
        if (nodeId.isEmpty()) {
            return FunctionResult.fail(
                ResManager.loadKDString("节点ID不能为空", "SetFlowRecordFormatterFunction_2", "bos-wf-formplugin", new Object[0]));
        }

        // 获取流程模型，验证节点类型
        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(
                ResManager.loadKDString("无法获取流程模型", "SetFlowRecordFormatterFunction_3", "bos-wf-formplugin", new Object[0]));
        }
        FlowElement element = bpmnModel.getFlowElement(nodeId);

        if (!(element instanceof UserTask)) {
            return FunctionResult.fail(String.format(
                ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置流转记录格式化插件", 
                    "SetFlowRecordFormatterFunction_4", "bos-wf-formplugin", new Object[0]), nodeName, nodeId));
        }
        return executeGuideMode(nodeId, nodeName, context);

    }
    
    /**
     * 执行引导模式：返回卡片让用户点击
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        String configTypeName = ResManager.loadKDString("设置流转记录格式化插件", "SetFlowRecordFormatterFunction_5", "bos-wf-formplugin", new Object[0]);
        Map<String, Object> card = CardBuilder.buildGuideCard(nodeId, nodeName, null);
        card.put("title", configTypeName);
        card.put("description", ResManager.loadKDString("当前暂不支持 AI 直接设置流转记录格式化插件，请点击下方按钮手动设置", "SetFlowRecordFormatterFunction_6", "bos-wf-formplugin", new Object[0]));
        
        // 修改操作按钮
        List<Map<String, Object>> actions = (List<Map<String, Object>>) card.get("actions");
        if (actions != null && !actions.isEmpty()) {
            Map<String, Object> action = actions.get(0);
            action.put("label", configTypeName);
            action.put("eventName", "setFlowRecordFormatter");
        }
        
        CardBuilder.sendCard(card, context.getRawSender());
        
        String responseMessage = String.format(
            ResManager.loadKDString("已向用户展示流转记录格式化插件引导卡片，等待用户操作。节点：%s", "SetFlowRecordFormatterFunction_7", "bos-wf-formplugin", new Object[0]), nodeName);
        
        return FunctionResult.success(responseMessage);
    }
    
    private String getStringField(JsonNode node, String field, String defaultValue) {
        return node.has(field) ? node.get(field).asText() : defaultValue;
    }
}
