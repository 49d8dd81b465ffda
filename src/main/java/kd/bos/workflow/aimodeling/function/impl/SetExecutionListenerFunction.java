/*
 * Exposes setExecutionListener, a model-callable function that only guides the user toward a
 * plugin run on entering or leaving a user task; it never writes to the BPMN model. execute reads
 * nodeId, nodeName and event, then rejects an empty nodeId, an event other than start or end, a
 * missing model or a node that is not a UserTask. Valid calls go to executeGuideMode. That method
 * labels a guide card by timing and sets the first button's eventName to setExecutionListener with
 * the event copied into its eventData. It then sends the card and returns a success message.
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
 * 设置节点执行插件函数。
 *
 * 仅支持引导模式：当用户要求设置节点执行插件时，展示引导卡片让用户通过弹窗配置。
 * 暂不支持通过对话直接设置执行插件。
 */
public class SetExecutionListenerFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(SetExecutionListenerFunction.class);

    /**
     * 函数参数定义。
     */
    public static class Params {
        /**
         * Only shapes the generated schema; execute reads the value straight from the JSON
         * arguments.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetExecutionListenerFunction_nodeId)
        private String nodeId;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetExecutionListenerFunction_nodeName)
        private String nodeName;

        /**
         * Required in the schema and checked again in execute, where only the exact lowercase
         * strings start and end pass.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetExecutionListenerFunction_event)
        private String event;
    }

    @Override
    public String getName() {
        // Matches the eventName the guide card sets on its button.
        return "setExecutionListener";
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString("设置进入/离开节点时执行的插件。当前仅支持引导模式："
                + "提示用户当前不支持 AI 直接设置节点执行插件，展示引导卡片让用户点击，"
                + "点击后弹出插件配置页面进行设置。"
                + "通过event参数区分执行时机：start=进入节点时执行，end=离开节点时执行。"
                + "当用户说'设置进入节点时执行'、'设置离开节点时执行'、'进入节点时运行插件'、'离开节点时运行插件'等"
                + "涉及节点执行插件配置的场景时调用此函数。"
                + "【支持并行调用】本函数操作独立的 BPMN 属性（executionListeners），"
                + "可与修改节点其他维度配置的函数在同一轮并行调用。", "SetExecutionListenerFunction_1", "bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // Built from the annotated Params fields, so the three required fields there define what
        // the model must send.
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    /**
     * 本函数展示交互卡片后中断大模型调用，等待用户操作。
     *
     * @return true，表示执行后中断大模型循环
     */
    @Override
    public boolean shouldInterrupt() {
        // Returning true stops the model loop once the card is shown, since nothing is configured
        // until the user acts on it.
        return true;
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        // 解析LLM传递的JSON参数字符串
        JsonNode args = parseArguments(arguments);
        String nodeId = getStringField(args, "nodeId", "");
        String nodeName = getStringField(args, "nodeName", "");
        // A missing event gives an empty string and a JSON null gives "null"; the start/end check
        // rejects both.
        String event = getStringField(args, "event", "");

        // nodeId必填，不能为空
        if (nodeId.isEmpty()) {
            // Checked before event so a call missing both reports the node ID first.
            return FunctionResult.fail(ResManager.loadKDString("节点ID不能为空", "SetExecutionListenerFunction_2", "bos-wf-formplugin"));
        }

        // event必填，必须为start或end
        if (!"start".equals(event) && !"end".equals(event)) {
            // Case-sensitive, so "Start" or "END" fail here rather than being normalised.
            return FunctionResult.fail(ResManager.loadKDString("event参数无效，必须为start(进入节点时执行)或end(离开节点时执行)", "SetExecutionListenerFunction_8", "bos-wf-formplugin"));
        }

        // 获取流程模型，后续操作均需要通过BpmnModel定位节点
        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString("无法获取流程模型", "SetExecutionListenerFunction_3", "bos-wf-formplugin"));
        }

        // 根据nodeId从流程模型中定位节点
        FlowElement element = bpmnModel.getFlowElement(nodeId);
        // 仅人工任务节点(UserTask)支持设置节点执行插件，其他节点类型不支持
        if (!(element instanceof UserTask)) {
            // An unknown nodeId yields no element, which also fails the instanceof test and gets
            // this message.
            return FunctionResult.fail(String.format(
                    ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置节点执行插件", "SetExecutionListenerFunction_4", "bos-wf-formplugin"), nodeName, nodeId));
        }

        // 仅支持引导模式：展示卡片让用户在弹窗中进行配置
        return executeGuideMode(nodeId, nodeName, event, context);
    }

    /**
     * 引导模式：展示卡片让用户通过弹窗配置节点执行插件。
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称
     * @param event    执行时机标识（start/end）
     * @param context  执行上下文
     * @return 操作结果
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, String event, ExecutionContext context) {
        // 根据event构建执行时机的描述
        String eventLabel = "start".equals(event)
                ? ResManager.loadKDString("进入节点时", "SetExecutionListenerFunction_9", "bos-wf-formplugin")
                : ResManager.loadKDString("离开节点时", "SetExecutionListenerFunction_10", "bos-wf-formplugin");

        // Any event other than start reaches here only as end, because execute filtered out all
        // other values; e.g. event=end gives the leaving-node label, and the title reads as
        // setting the on-leave plugin.
        String configTypeName = String.format(ResManager.loadKDString("设置%1$s执行插件", "SetExecutionListenerFunction_5", "bos-wf-formplugin"), eventLabel);

        // 构建引导卡片
        Map<String, Object> card = CardBuilder.buildGuideCard(nodeId, nodeName, null);
        card.put("title", configTypeName);
        card.put("description", String.format(
                ResManager.loadKDString("当前暂不支持 AI 直接设置%1$s执行插件，请点击下方按钮手动设置", "SetExecutionListenerFunction_6", "bos-wf-formplugin"),
                eventLabel));

        // 配置卡片按钮：修改标签和事件名
        List<Map<String, Object>> actions = (List<Map<String, Object>>) card.get("actions");
        // Only the first action is changed; if the builder supplies no actions, the card goes out
        // with no retargeted button.
        if (actions != null && !actions.isEmpty()) {
            Map<String, Object> action = actions.get(0);
            action.put("label", configTypeName);
            // 设置按钮事件名为setExecutionListener
            action.put("eventName", "setExecutionListener");
            // 在eventData中传递执行时机参数
            Map<String, Object> eventData = (Map<String, Object>) action.get("eventData");
            // The timing is added only when the builder created eventData; otherwise it reaches
            // the user only through the card's title and description.
            if (eventData != null) {
                eventData.put("event", event);
            }
        }

        // 将配置好的卡片数据推送给前端展示
        CardBuilder.sendCard(card, context.getRawSender());

        // 返回提示，等待用户在前端完成执行插件的配置操作
        return FunctionResult.success(String.format(
                ResManager.loadKDString("已向用户展示%1$s执行插件引导卡片，等待用户操作。节点：%2$s", "SetExecutionListenerFunction_7", "bos-wf-formplugin"),
                eventLabel, nodeName));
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
        // Values that are not text are converted by asText, e.g. a numeric 5 becomes "5".
        return node.has(field) ? node.get(field).asText() : defaultValue;
    }
}
