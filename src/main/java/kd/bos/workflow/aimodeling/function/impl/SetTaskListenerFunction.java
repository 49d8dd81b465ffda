/*
 * Guides the user to set the plugins that run when a task is handled, by showing a card rather
 * than editing the BPMN model. execute reads nodeId and nodeName from the JSON arguments. It fails
 * on an empty ID, a missing model or a non-UserTask element, then calls executeGuideMode. That
 * method sets the card's title, fixed description and first button, sends the card through the
 * context's raw sender and returns a success text naming the node. shouldInterrupt returns true,
 * so the run waits for the user's click.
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
 * 设置节点的任务处理时执行插件
 * 暂不直接设置值，而是展示引导卡片引导用户手动设置。
 */
public class SetTaskListenerFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(SetTaskListenerFunction.class);

    /**
     * 参数类
     */
    public static class Params {
        /**
         * Its name must match the "nodeId" key that execute reads, because the schema is generated
         * from Params.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetTaskListenerFunction_nodeId)
        private String nodeId;

        /**
         * Appears only in messages and is not checked against the model.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetTaskListenerFunction_nodeName)
        private String nodeName;
    }

    @Override
    public String getName() {
        // The same string is set as the button's eventName later on, so keep them in step.
        return "setTaskListener";
    }

    @Override
    public String getDescription() {
        // The text lists the trigger phrases and says only taskListeners is touched, which is why
        // parallel calls with other node settings are allowed.
        return ResManager.loadKDString(
                "设置任务处理时执行的插件。" +
                        "当前仅支持引导模式：提示用户当前不支持 AI 直接设置任务处理插件，" +
                        "展示引导卡片让用户点击，点击后弹出插件配置页面进行设置。"
                        + "当用户说'设置任务处理时执行'、'任务处理时运行插件'、'审批时执行插件'等涉及任务处理插件配置的场景时调用此函数。"
                        + "【支持并行调用】本函数操作独立的 BPMN 属性（taskListeners），可与修改节点其他维度配置的函数在同一轮并行调用。",
                "SetTaskListenerFunction_1", "bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema is built from Params, so a new parameter there also needs a read in execute.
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
        // A missing key gives "", which is rejected below. A JSON null gives the text "null",
        // which is not.
        String nodeId = getStringField(args, "nodeId", "");
        // Left as "" when absent, which shows as '' in the failure message.
        String nodeName = getStringField(args, "nodeName", "");

        // 2. 参数合法性校验
        if (nodeId.isEmpty()) {
            // Checked first, so an empty ID fails without reading the model.
            return FunctionResult.fail(
                    ResManager.loadKDString("节点ID不能为空",
                            "SetTaskListenerFunction_2", "bos-wf-formplugin"));
        }

        // 3. 获取流程模型
        BpmnModel bpmnModel = context.getBpmnModel();
        // The element lookup cannot run without a model, so this returns a failure.
        if (bpmnModel == null) {
            return FunctionResult.fail(
                    ResManager.loadKDString("无法获取流程模型",
                            "SetTaskListenerFunction_3", "bos-wf-formplugin"));
        }

        // 4. 查找目标节点
        FlowElement targetElement = bpmnModel.getFlowElement(nodeId);
        // instanceof is false for null, so an ID missing from the model is reported the same way
        // as a node of another type.
        if (!(targetElement instanceof UserTask)) {
            // %1$s takes nodeName and %2$s takes nodeId, for example "节点'审批'(n1)不是人工任务节点…".
            return FunctionResult.fail(String.format(
                    ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置任务处理插件",
                            "SetTaskListenerFunction_4", "bos-wf-formplugin"), nodeName, nodeId));
        }

        // 5. 返回引导卡片
        return executeGuideMode(nodeId, nodeName, context);
    }

    /**
     * 引导模式：展示引导卡片，由前端弹出任务处理时执行插件配置页面
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        // Unlike the other two functions, this name starts with "设置", and it serves as both the
        // card title and the button label.
        String configTypeName = ResManager.loadKDString("设置任务处理时执行插件", "SetTaskListenerFunction_5", "bos-wf-formplugin");
        Map<String, Object> guideCard = CardBuilder.buildGuideCard(nodeId, nodeName, null);
        guideCard.put("title", configTypeName);

        // This description is a fixed string, not a template filled with configTypeName, so
        // changing configTypeName does not change it.
        String description = ResManager.loadKDString("当前暂不支持 AI 直接设置任务处理时执行插件，请点击下方按钮手动设置",
                "SetTaskListenerFunction_6", "bos-wf-formplugin");
        guideCard.put("description", description);

        // 修改按钮 label 为具体配置名称，eventName 也相应调整
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> actions = (List<Map<String, Object>>) guideCard.get("actions");
        // Only the first action changes. With no actions list, the card goes out with its default
        // button.
        if (actions != null && !actions.isEmpty()) {
            Map<String, Object> action = actions.get(0);
            action.put("label", configTypeName);
            // The front end uses this value to open the plugin setup page for this button.
            action.put("eventName", "setTaskListener");
        }

        // The card is sent before the success result is built and returned.
        CardBuilder.sendCard(guideCard, context.getRawSender());
        // Only nodeName is formatted in. For example, "经理审批" gives a message ending "节点：经理审批".
        return FunctionResult.success(String.format(
                ResManager.loadKDString("已向用户展示任务处理时执行插件引导卡片，等待用户操作。节点：%s",
                        "SetTaskListenerFunction_7", "bos-wf-formplugin"), nodeName));
    }

    // ========== 私有工具方法 ==========

    private String getStringField(JsonNode node, String field, String defaultValue) {
        // Any present field becomes text through asText, so only an absent key falls back to the
        // default.
        return node.has(field) ? node.get(field).asText() : defaultValue;
    }
}
