/*
 * Offers a model-callable function that, for a user task node of the current process model, does
 * not write page parameters but sends the user a guide card to set them manually. execute reads
 * nodeId and nodeName from the JSON arguments, then rejects an empty ID, a missing BpmnModel in
 * the ExecutionContext and a node that is not a UserTask, in that order. When all checks pass,
 * executeGuideMode fills in a card from CardBuilder, sends it via the context's raw sender and
 * returns a success message naming the node.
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
 * 设置页面参数函数
 * 返回引导卡片，提示用户当前不支持 AI 直接设置，请手动操作
 */
public class SetPageParameterFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(SetPageParameterFunction.class);

    /**
     * 函数参数定义
     */
    public static class Params {
        /**
         * Read only for schema generation; execute looks up the same names as string keys, so
         * field names and those literals must agree.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetPageParameterFunction_nodeId)
        private String nodeId;
        
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetPageParameterFunction_nodeName)
        private String nodeName;
        
    }
    
    @Override
    public String getName() {
        // Matches the eventName given to the card button in executeGuideMode; renaming one without
        // the other breaks the link.
        return "setPageParameter";
    }

    @Override
    public String getDescription() {
        // Default Chinese text plus key and bos-wf-formplugin project, so ResManager can return a
        // localized version; it tells the model the function is guide-only and touches only the
        // pageparameter property.
        return ResManager.loadKDString(
            "设置节点的页面参数。当前仅支持引导模式：提示用户当前不支持 AI 直接设置页面参数，展示引导卡片让用户点击，点击后弹出页面参数配置页面进行设置。"
                + "当用户说'设置页面参数'、'修改页面参数'、'配置页面参数'等涉及页面参数配置的场景时调用此函数。"
                + "【支持并行调用】本函数操作独立的 BPMN 属性（pageparameter），可与修改节点其他维度配置的函数在同一轮并行调用。", 
            "SetPageParameterFunction_1", "bos-wf-formplugin", new Object[0]);
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    @Override
    public boolean shouldInterrupt() {
        // Returns true unconditionally, for failed and successful executions alike.
        return true;
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        JsonNode args = parseArguments(arguments);
        
        // Missing keys fall back to empty strings; only nodeId is checked, so a call with just
        // {"nodeId":"p3"} continues with an empty nodeName.
        String nodeId = getStringField(args, "nodeId", "");
        String nodeName = getStringField(args, "nodeName", "");
        
        // 验证节点ID
        if (nodeId.isEmpty()) {
            // Fails before the model is fetched, so an empty ID never reaches getFlowElement.
            return FunctionResult.fail(
                ResManager.loadKDString("节点ID不能为空", "SetPageParameterFunction_2", "bos-wf-formplugin", new Object[0]));
        }

        // 获取流程模型，验证节点类型
        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(
                ResManager.loadKDString("无法获取流程模型", "SetPageParameterFunction_3", "bos-wf-formplugin", new Object[0]));
        }
        FlowElement element = bpmnModel.getFlowElement(nodeId);

        // A null element fails instanceof too, so this single test covers a null lookup as well as
        // gateways, events or any other non-UserTask node.
        if (!(element instanceof UserTask)) {
            return FunctionResult.fail(String.format(
                ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置页面参数", 
                    "SetPageParameterFunction_4", "bos-wf-formplugin", new Object[0]), nodeName, nodeId));
        }
        return executeGuideMode(nodeId, nodeName, context);

    }
    
    /**
     * 执行引导模式：返回卡片让用户点击
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        Map<String, Object> card = CardBuilder.buildGuideCard(nodeId, nodeName, null);
        // Title and button label load the same key SetPageParameterFunction_5, so they always show
        // the same text.
        card.put("title", ResManager.loadKDString("设置页面参数", "SetPageParameterFunction_5", "bos-wf-formplugin", new Object[0]));
        card.put("description", ResManager.loadKDString("当前暂不支持 AI 直接设置页面参数，请点击下方按钮手动设置", "SetPageParameterFunction_6", "bos-wf-formplugin", new Object[0]));
        
        // 修改操作按钮
        List<Map<String, Object>> actions = (List<Map<String, Object>>) card.get("actions");
        // Only the first action is changed; a card without actions is still sent with the new
        // title and description, and a non-List under actions throws ClassCastException at the
        // cast.
        if (actions != null && !actions.isEmpty()) {
            Map<String, Object> action = actions.get(0);
            action.put("label", ResManager.loadKDString("设置页面参数", "SetPageParameterFunction_5", "bos-wf-formplugin", new Object[0]));
            action.put("eventName", "setPageParameter");
        }
        
        // The card is sent before returning, so the user sees it even though the caller only gets
        // the success text, which carries nodeName but not nodeId.
        CardBuilder.sendCard(card, context.getRawSender());
        
        String responseMessage = String.format(
            ResManager.loadKDString("已向用户展示页面参数设置引导卡片，等待用户操作。节点：%s", "SetPageParameterFunction_7", "bos-wf-formplugin", new Object[0]), nodeName);
        
        return FunctionResult.success(responseMessage);
    }
    
    private String getStringField(JsonNode node, String field, String defaultValue) {
        // A JSON null is read by asText as the non-empty text "null", which passes the empty-ID
        // check and is then looked up as a node ID.
        return node.has(field) ? node.get(field).asText() : defaultValue;
    }
}
