/*
 * Lets a language-model function call set the task deadline control of one user-task node in a
 * BPMN process model. execute parses the JSON arguments and checks three things: nodeId is
 * non-empty, the context holds a model, and that id names a UserTask. It then branches on mode. In
 * guide mode it sends a one-button card to the raw sender and changes nothing. In direct mode it
 * reuses or creates the node's ExpireModel and passes it through applyExpireConfig. That method
 * writes the top-level settings, then applies each timeControls entry as an add, update or remove
 * on the existing strategy list. It returns a text summary listing every remaining strategy with
 * its position and id, so a later call can target one precisely.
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
import kd.bos.workflow.bpmn.model.ExpireModel;
import kd.bos.workflow.bpmn.model.ExpireOperation;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.TimeControl;
import kd.bos.workflow.bpmn.model.UserTask;

/**
 * 设置任务时限控制（任务处理期限）函数实现
 * <p>
 * 核心配置项：
 * <ul>
 *   <li>期限开关：expirebtn</li>
 *   <li>期限类型：expireType（fixedValue/expression/plugin）</li>
 *   <li>时间单位：timeUnit（d/h/m）</li>
 *   <li>期限值：expireTime</li>
 *   <li>表达式类型：expressionType</li>
 *   <li>控制策略列表：timeControls（每项包含 timeType/duration/controlType/operation）</li>
 * </ul>
 */
public class SetExpireControlFunction extends AbstractFunction {

    /**
     * Argument shape published through getParametersSchema. execute never reads these fields; it
     * reads the same keys from the parsed JSON, so a key renamed here must also be renamed in
     * execute and applyExpireConfig.
     */
    public static class Params {
        /**
         * Must name a flow element that is a UserTask; an empty value fails before the model is
         * even read.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeId)
        private String nodeId;

        /**
         * Used only in messages and the card subtitle; the node is located by nodeId alone, and a
         * missing value becomes empty text.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeName)
        private String nodeName;

        /**
         * guide or direct, compared case-sensitively; execute treats a missing value as guide and
         * fails on anything else.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_mode)
        private String mode;

        /**
         * When absent or null, applyExpireConfig switches the deadline on, so leaving it out does
         * not keep an earlier off state.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_expirebtn)
        private Boolean expirebtn;

        /**
         * Stored as given; when absent, fixedValue is written only if the model has no type yet.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_expireType)
        private String expireType;

        /**
         * d, h and m get readable labels; other text is stored and echoed unchanged. When absent,
         * an existing unit is kept, or h is set if there is none.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_timeUnit)
        private String timeUnit;

        /**
         * Read with asText, so a JSON number 24 is stored as the text 24; it is not checked
         * against the unit or type, and absence leaves the current value.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_expireTime)
        private String expireTime;

        /**
         * Stored and echoed only when present; there is no default.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_expressionType)
        private String expressionType;

        /**
         * Each entry edits the node's existing strategy list; the array is not a replacement list,
         * and an empty array changes nothing.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_timeControls)
        private List<TimeControlParam> timeControls;
    }

    /**
     * 时限控制策略参数
     */
    public static class TimeControlParam {
        /**
         * remove and update select those actions; any other value, including a missing one, is
         * handled as add.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_TimeControlParam_controlAction)
        private String controlAction;

        /**
         * For update and remove, tried before index; for add, a non-empty value replaces the
         * generated id.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_TimeControlParam_id)
        private String id;

        /**
         * Zero-based position in the list as it stands at that step of the loop, so a remove
         * earlier in the same call shifts later positions down.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_TimeControlParam_index)
        private Integer index;

        /**
         * Defaults to hour on add and is printed raw in the summary.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_TimeControlParam_timeType)
        private String timeType;

        /**
         * Defaults to 1 on add; read with asInt.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_TimeControlParam_duration)
        private Integer duration;

        /**
         * beforeDuration, onDuration and afterDuration get labels; add defaults to beforeDuration.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_TimeControlParam_controlType)
        private String controlType;

        /**
         * Shown in the summary only when the operation has no name.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_TimeControlParam_operationNumber)
        private String operationNumber;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_TimeControlParam_operationName)
        private String operationName;

        /**
         * Copied through as text; it is neither built nor checked here.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetExpireControlFunction_TimeControlParam_operationConfig)
        private String operationConfig;
    }

    /**
     * Records timeControls entries that are skipped because they are JSON null.
     */
    private static final Log log = LogFactory.getLog(SetExpireControlFunction.class);

    @Override
    public String getName() {
        // The guide card's custom event uses this same text as its event name.
        return "setExpireControl";
    }

    @Override
    public String getDescription() {
        // Tool description loaded as a localized resource. It tells the model about the defaults
        // and the add/update/remove rules implemented in applyExpireConfig, so a change to either
        // should be mirrored in the other.
        return ResManager.loadKDString(
                "设置或修改节点的任务时限控制（任务处理期限）。"
                + "【触发场景】当用户表达了以下意图时调用本函数："
                + "1) 设置任务处理期限（如'24小时内完成审批'、'3天内处理'、'任务必须在2天后处理完'）；"
                + "2) 超期自动处理（如'超过3天未审批自动通过'、'超时自动转交给上级'、'到期后自动处理'）；"
                + "3) 预警提醒（如'超期前1小时短信通知'、'任务即将到期时提醒审批人'）；"
                + "4) 转交流程（如'超期后转交给部门经理'、'到期未处理自动转交'）。"
                + "以上场景均属于任务时限控制的范畴，与消息通知(SetMessageNotificationFunction)不同——"
                + "时限控制关注的是'时间到了做什么'(超期处理策略)，消息通知关注的是'节点进入/离开时通知谁'。"
                + "支持两种模式："
                + "1) guide模式：当用户只说'设置时限'但未描述具体配置时，展示引导卡片让用户通过页面操作设置；"
                + "2) direct模式：当用户明确描述了时限配置（如'24小时内处理'、'3天后自动转交'、'超期前1小时发送预警消息'）时，"
                + "直接写入期限开关、期限类型、时间单位和期限值等配置。"
                + "时间单位支持：d(天)、h(小时)、m(分钟)，默认h(小时)。"
                + "期限类型支持：fixedValue(固定值，如'24h')、expression(表达式)、plugin(插件)，默认fixedValue。"
                + "【策略分录操作】时限控制策略(timeControls)支持对单个策略进行增删改："
                + "\n- controlAction=add(默认)：追加新策略到已有列表末尾，不覆盖已有策略。用户说'再增加一条'/'追加一个'时即为此模式"
                + "\n- controlAction=update：按id或index定位已有策略并修改。id从上次返回消息中获取，index为列表序号(从0开始)"
                + "\n- controlAction=remove：按id或index定位已有策略并删除"
                + "\n- 若update/remove时未传id和index，返回消息中会列出当前所有策略的ID和序号，供下一轮精准操作"
                + "\n每次操作成功后返回消息中会携带每条策略的ID及摘要，后续可直接引用ID进行修改或删除。"
                + "注意：操作的详细配置(operationConfig)当前版本暂不通过AI设置，仅保留基本属性。"
                + "【支持并行调用】本函数操作独立的 BPMN 属性（ExpireModel），可与修改节点其他维度配置的函数在同一轮并行调用。",
                "SetExpireControlFunction_1", "bos-wf-formplugin"
        );
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema is built from the Params class and its parameter annotations.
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
        // A call without mode only shows the guide card.
        String mode = getStringField(args, "mode", "guide");

        // Checked before the model is read, so an empty id fails even when no model is loaded.
        if (nodeId.isEmpty()) {
            return FunctionResult.fail(ResManager.loadKDString(
                    "节点ID不能为空", "SetExpireControlFunction_2", "bos-wf-formplugin"));
        }

        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString(
                    "无法获取流程模型", "SetExpireControlFunction_3", "bos-wf-formplugin"));
        }

        FlowElement element = bpmnModel.getFlowElement(nodeId);
        // instanceof is false for null, so an unknown nodeId fails with the same message as a
        // non-task node. executeDirectMode depends on this check for its cast.
        if (!(element instanceof UserTask)) {
            return FunctionResult.fail(String.format(ResManager.loadKDString(
                    "节点'%1$s'(%2$s)不是人工任务节点，不支持设置任务时限控制",
                    "SetExpireControlFunction_4", "bos-wf-formplugin"), nodeName, nodeId));
        }

        // Exact match, so Direct or GUIDE falls to the unsupported-mode failure.
        if ("guide".equals(mode)) {
            return executeGuideMode(nodeId, nodeName, context);
        } else if ("direct".equals(mode)) {
            return executeDirectMode(nodeId, nodeName, args, context);
        } else {
            return FunctionResult.fail(String.format(ResManager.loadKDString(
                    "不支持的模式: %s，可选值: guide / direct",
                    "SetExpireControlFunction_5", "bos-wf-formplugin"), mode));
        }
    }

    /**
     * guide模式：发送带"设置任务时限控制"按钮的引导卡片，等待用户操作
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        // Nothing in the model changes here; the node is configured only after the user acts on
        // the card.
        Map<String, Object> card = buildExpireControlGuideCard(nodeId, nodeName);
        // The card goes to the context's raw sender rather than through the chunk handler used in
        // direct mode.
        CardBuilder.sendCard(card, context.getRawSender());

        return FunctionResult.success(String.format(ResManager.loadKDString(
                "已向用户展示任务时限控制设置引导卡片，等待用户操作。节点：%s",
                "SetExpireControlFunction_6", "bos-wf-formplugin"), nodeName));
    }

    /**
     * 构建任务时限控制引导卡片
     * 卡片渲染一个"设置任务时限控制"按钮，点击后触发setExpireControl自定义事件
     */
    private Map<String, Object> buildExpireControlGuideCard(String nodeId, String nodeName) {
        // LinkedHashMap keeps title, subtitle, layout and actions in insertion order in the sent
        // card.
        Map<String, Object> card = new LinkedHashMap<>(4);
        card.put("title", ResManager.loadKDString(
                "设置任务时限控制", "SetExpireControlFunction_7", "bos-wf-formplugin"));
        // The subtitle is left out when nodeName is empty, while the event data below still
        // carries nodeName as given.
        if (nodeName != null && !nodeName.isEmpty()) {
            card.put("subtitle", String.format(ResManager.loadKDString(
                    "节点：%s", "SetExpireControlFunction_8", "bos-wf-formplugin"), nodeName));
        }
        card.put("layout", "vertical");

        List<Map<String, Object>> actions = new ArrayList<>(4);
        Map<String, Object> action = new LinkedHashMap<>(4);
        // Reuses the title's resource key, so the button label and the card title always read the
        // same.
        action.put("label", ResManager.loadKDString("设置任务时限控制", "SetExpireControlFunction_7", "bos-wf-formplugin"));
        action.put("actionType", "customEvent");
        // Clicking raises this custom event with nodeId and nodeName as its data, letting the page
        // open the setting for that node.
        action.put("eventName", "setExpireControl");
        Map<String, Object> eventData = new LinkedHashMap<>(4);
        eventData.put("nodeId", nodeId);
        eventData.put("nodeName", nodeName);
        action.put("eventData", eventData);
        actions.add(action);

        card.put("actions", actions);
        return card;
    }

    /**
     * direct模式：直接写入ExpireModel
     */
    private FunctionResult executeDirectMode(String nodeId, String nodeName, JsonNode args, ExecutionContext context) {
        // The element is fetched again by id; execute has already confirmed it is a UserTask,
        // which is what makes the cast hold.
        BpmnModel bpmnModel = context.getBpmnModel();
        UserTask userTask = (UserTask) bpmnModel.getFlowElement(nodeId);

        ExpireModel expireModel = userTask.getExpireModel();
        // A new ExpireModel is attached before it is filled, so the node carries one even when the
        // summary reports no change.
        if (expireModel == null) {
            expireModel = new ExpireModel();
            userTask.setExpireModel(expireModel);
        }

        String configDesc = applyExpireConfig(expireModel, nodeName, args);

        String summary = String.format(ResManager.loadKDString(
                "已更新%1$s节点的任务时限控制配置：%2$s",
                "SetExpireControlFunction_9", "bos-wf-formplugin"), nodeName, configDesc);

        // The summary is streamed only when a chunk handler exists; the same text is also returned
        // as the result.
        if (context.getChunkHandler() != null) {
            context.getChunkHandler().accept(summary);
        }
        // Flags a refresh after every direct-mode call, whatever applyExpireConfig changed.
        context.setRefreshCtr(true);
        return FunctionResult.success(summary);
    }

    /**
     * 应用时限控制配置到ExpireModel
     */
    private String applyExpireConfig(ExpireModel expireModel, String nodeName, JsonNode args) {
        // Collects key=value pairs that become the whole configuration part of the summary.
        StringBuilder desc = new StringBuilder();

        // 期限开关
        if (args.has("expirebtn") && !args.get("expirebtn").isNull()) {
            // Jackson's asBoolean turns the text true into true and other text into false; a
            // nonzero number gives true.
            boolean expirebtn = args.get("expirebtn").asBoolean();
            expireModel.setExpirebtn(expirebtn);
            appendDesc(desc, ResManager.loadKDString("时限开关", "SetExpireControlFunction_10", "bos-wf-formplugin"),
                    expirebtn ? ResManager.loadKDString("开启", "SetExpireControlFunction_11", "bos-wf-formplugin")
                            : ResManager.loadKDString("关闭", "SetExpireControlFunction_12", "bos-wf-formplugin"));
        } else {
            // 默认开启
            expireModel.setExpirebtn(true);
            // Unlike the other settings, this branch ignores the current value, so a call without
            // expirebtn turns the deadline on even if it was off.
            appendDesc(desc, ResManager.loadKDString("时限开关", "SetExpireControlFunction_10", "bos-wf-formplugin"),
                    ResManager.loadKDString("开启(默认)", "SetExpireControlFunction_13", "bos-wf-formplugin"));
        }

        // 期限类型
        if (args.has("expireType") && !args.get("expireType").isNull()) {
            String expireType = args.get("expireType").asText();
            expireModel.setExpireType(expireType);
            // Known types get localized labels; unknown text is stored and shown as is.
            String expireTypeLabel = resolveExpireTypeLabel(expireType);
            appendDesc(desc, ResManager.loadKDString("期限类型", "SetExpireControlFunction_14", "bos-wf-formplugin"), expireTypeLabel);
        } else if (expireModel.getExpireType() == null) {
            // The default is applied only when no type exists, so an existing expression or plugin
            // type survives a call that omits expireType.
            expireModel.setExpireType("fixedValue");
            appendDesc(desc, ResManager.loadKDString("期限类型", "SetExpireControlFunction_14", "bos-wf-formplugin"),
                    ResManager.loadKDString("固定值(默认)", "SetExpireControlFunction_15", "bos-wf-formplugin"));
        }

        // 时间单位
        if (args.has("timeUnit") && !args.get("timeUnit").isNull()) {
            // Same pattern as expireType: a given value always wins; otherwise only a missing unit
            // is defaulted.
            String timeUnit = args.get("timeUnit").asText();
            expireModel.setTimeUnit(timeUnit);
            String timeUnitLabel = resolveTimeUnitLabel(timeUnit);
            appendDesc(desc, ResManager.loadKDString("时间单位", "SetExpireControlFunction_16", "bos-wf-formplugin"), timeUnitLabel);
        } else if (expireModel.getTimeUnit() == null) {
            // 默认小时
            expireModel.setTimeUnit("h");
            appendDesc(desc, ResManager.loadKDString("时间单位", "SetExpireControlFunction_16", "bos-wf-formplugin"),
                    ResManager.loadKDString("小时(默认)", "SetExpireControlFunction_17", "bos-wf-formplugin"));
        }

        // 期限值
        if (args.has("expireTime") && !args.get("expireTime").isNull()) {
            // Written only when present; unlike the switch, type and unit, this value has no
            // default.
            String expireTime = args.get("expireTime").asText();
            expireModel.setExpireTime(expireTime);
            appendDesc(desc, ResManager.loadKDString("期限值", "SetExpireControlFunction_18", "bos-wf-formplugin"), expireTime);
        }

        // 表达式类型
        if (args.has("expressionType") && !args.get("expressionType").isNull()) {
            expireModel.setExpressionType(args.get("expressionType").asText());
            appendDesc(desc, ResManager.loadKDString("表达式类型", "SetExpireControlFunction_19", "bos-wf-formplugin"),
                    expireModel.getExpressionType());
        }

        // 时限控制策略列表（支持add/update/remove精准操作）
        JsonNode timeControlsNode = args.get("timeControls");
        // A missing, non-array or empty timeControls leaves the strategy list untouched and adds
        // nothing to the summary.
        if (timeControlsNode != null && timeControlsNode.isArray() && timeControlsNode.size() > 0) {
            List<TimeControl> existingList = expireModel.getTimeControls();
            // A null list is replaced by a new one, which is stored back on the model after the
            // loop.
            if (existingList == null) {
                existingList = new ArrayList<>(8);
            }

            StringBuilder tcDesc = new StringBuilder();
            // Counts only operations that took effect; an unmatched update or remove is not
            // counted.
            int addCount = 0;
            int updateCount = 0;
            int removeCount = 0;

            // Entries run in array order against one shared list. With strategies A, B, C, the
            // entries [remove index 0, update index 0] remove A and then update B.
            for (int i = 0; i < timeControlsNode.size(); i++) {
                JsonNode tcNode = timeControlsNode.get(i);
                // A null entry is logged and skipped, so it never reaches
                // buildTimeControlFromNode, which throws on null.
                if (tcNode == null || tcNode.isNull()) {
                    log.warn(ResManager.loadKDString(
                            "时限控制条目为空，跳过", "SetExpireControlFunction_37", "bos-wf-formplugin"));
                    continue;
                }

                String controlAction = getStringField(tcNode, "controlAction", "add");

                if ("remove".equals(controlAction)) {
                    // 删除：按id或index定位目标策略
                    TimeControl target = findTimeControlByIdOrIndex(existingList, tcNode);
                    // An unmatched remove or update is silently ignored; the listing below still
                    // shows the current ids and positions for a retry.
                    if (target != null) {
                        existingList.remove(target);
                        removeCount++;
                    }
                } else if ("update".equals(controlAction)) {
                    // 修改：按id或index定位目标策略，逐字段更新
                    TimeControl target = findTimeControlByIdOrIndex(existingList, tcNode);
                    if (target != null) {
                        // Edits the strategy object in place, keeping its id and its position.
                        applyTimeControlFields(target, tcNode);
                        updateCount++;
                    }
                } else {
                    // add（默认）：追加新策略
                    TimeControl tc = buildTimeControlFromNode(tcNode);
                    // 如果AI传了id则使用，否则系统生成
                    String paramId = getStringField(tcNode, "id", null);
                    // A supplied id is used without a duplicate check; if two strategies share an
                    // id, lookup by id returns the first in the list.
                    if (paramId != null && !paramId.isEmpty()) {
                        tc.setId(paramId);
                    }
                    existingList.add(tc);
                    addCount++;
                }
            }

            // Stored even when every entry was skipped or unmatched, which also attaches the newly
            // created empty list.
            expireModel.setTimeControls(existingList);

            // 构建操作摘要
            if (addCount > 0) {
                appendDesc(tcDesc, ResManager.loadKDString("新增", "SetExpireControlFunction_20", "bos-wf-formplugin"),
                        String.format(ResManager.loadKDString("%s条策略", "SetExpireControlFunction_23", "bos-wf-formplugin"), addCount));
            }
            if (updateCount > 0) {
                appendDesc(tcDesc, ResManager.loadKDString("修改", "SetExpireControlFunction_21", "bos-wf-formplugin"),
                        String.format(ResManager.loadKDString("%s条策略", "SetExpireControlFunction_23", "bos-wf-formplugin"), updateCount));
            }
            if (removeCount > 0) {
                appendDesc(tcDesc, ResManager.loadKDString("删除", "SetExpireControlFunction_22", "bos-wf-formplugin"),
                        String.format(ResManager.loadKDString("%s条策略", "SetExpireControlFunction_23", "bos-wf-formplugin"), removeCount));
            }

            // 构建每条策略的摘要，包含ID和序号方便AI后续操作
            int seq = 0;
            for (TimeControl tc : existingList) {
                // Separates entries and also separates the first entry from the counts written
                // above.
                if (tcDesc.length() > 0) {
                    tcDesc.append("; ");
                }
                tcDesc.append("[").append(seq).append("]ID:").append(tc.getId())
                        .append(" ").append(buildTimeControlSummary(tc));
                seq++;
            }

            // Empty only when nothing was counted and no strategy remains, such as when every
            // entry was null and the list was empty.
            if (tcDesc.length() > 0) {
                appendDesc(desc, ResManager.loadKDString("时限控制策略", "SetExpireControlFunction_24", "bos-wf-formplugin"),
                        tcDesc.toString());
            }
        }

        if (desc.length() == 0) {
            desc.append(ResManager.loadKDString("（无变更）", "SetExpireControlFunction_25", "bos-wf-formplugin"));
        }

        return desc.toString();
    }

    /**
     * Maps the three known types to localized labels; null gives the unknown label, and any other
     * value comes back unchanged.
     */
    private String resolveExpireTypeLabel(String expireType) {
        if (expireType == null) {
            return ResManager.loadKDString("未知", "SetExpireControlFunction_26", "bos-wf-formplugin");
        }
        switch (expireType) {
            case "fixedValue":
                return ResManager.loadKDString("固定值", "SetExpireControlFunction_27", "bos-wf-formplugin");
            case "expression":
                return ResManager.loadKDString("表达式", "SetExpireControlFunction_28", "bos-wf-formplugin");
            case "plugin":
                return ResManager.loadKDString("插件", "SetExpireControlFunction_29", "bos-wf-formplugin");
            default:
                return expireType;
        }
    }

    /**
     * Same scheme for units: d, h and m become day, hour and minute labels, null becomes unknown,
     * and others pass through.
     */
    private String resolveTimeUnitLabel(String timeUnit) {
        if (timeUnit == null) {
            return ResManager.loadKDString("未知", "SetExpireControlFunction_26", "bos-wf-formplugin");
        }
        switch (timeUnit) {
            case "d":
                return ResManager.loadKDString("天", "SetExpireControlFunction_30", "bos-wf-formplugin");
            case "h":
                return ResManager.loadKDString("小时", "SetExpireControlFunction_31", "bos-wf-formplugin");
            case "m":
                return ResManager.loadKDString("分钟", "SetExpireControlFunction_32", "bos-wf-formplugin");
            default:
                return timeUnit;
        }
    }

    /**
     * Joins pairs with a full-width comma and no separator before the first; two calls give
     * A=x，B=y.
     */
    private void appendDesc(StringBuilder desc, String key, String value) {
        if (desc.length() > 0) {
            desc.append("，");
        }
        desc.append(key).append("=").append(value);
    }

    /**
     * 根据id或index在已有策略列表中查找目标条目
     * <p>
     * 优先按id匹配，若id为空或未匹配到则按index(列表序号)定位
     */
    private TimeControl findTimeControlByIdOrIndex(List<TimeControl> list, JsonNode node) {
        // A null or empty list, or a missing entry, means there is nothing to locate and the
        // caller skips the entry.
        if (list == null || list.isEmpty() || node == null || node.isNull()) {
            return null;
        }

        // 优先按id查找
        String id = getStringField(node, "id", null);
        // An id that matches nothing falls through to index rather than failing, so a stale id
        // paired with a valid index still hits the entry at that position.
        if (id != null && !id.isEmpty()) {
            for (TimeControl tc : list) {
                if (id.equals(tc.getId())) {
                    return tc;
                }
            }
        }

        // 按index查找（列表序号，从0开始）
        if (node.has("index") && !node.get("index").isNull()) {
            // Jackson's asInt gives 0 for non-numeric text, so an index of abc targets the first
            // strategy.
            int idx = node.get("index").asInt();
            // Out-of-range positions, negative or at least the list size, return null and the
            // caller ignores the entry.
            if (idx >= 0 && idx < list.size()) {
                return list.get(idx);
            }
        }

        return null;
    }

    /**
     * 将节点中的字段值应用到已有的TimeControl上（用于update操作）
     * <p>
     * 只覆盖节点中显式传入的字段，未传入的字段保持原值不变
     */
    private void applyTimeControlFields(TimeControl tc, JsonNode node) {
        // Never null when called from the loop, since null entries are skipped first.
        if (node == null || node.isNull()) {
            return;
        }
        // Only fields present and non-null are overwritten, so an update carrying just duration
        // leaves type, control type and operation as they were.
        if (node.has("timeType") && !node.get("timeType").isNull()) {
            tc.setTimeType(node.get("timeType").asText());
        }
        if (node.has("duration") && !node.get("duration").isNull()) {
            // asInt makes non-numeric text 0 and truncates a fractional number, e.g. 2.7 becomes
            // 2.
            tc.setDuration(node.get("duration").asInt());
        }
        if (node.has("controlType") && !node.get("controlType").isNull()) {
            tc.setControlType(node.get("controlType").asText());
        }
        // 操作字段：若原操作为null则创建新的
        ExpireOperation operation = tc.getOperation();
        // An operation is created even when the entry sets no operation field, so after any update
        // the strategy has a non-null operation.
        if (operation == null) {
            operation = new ExpireOperation();
            operation.setId(generateId());
            tc.setOperation(operation);
        }
        if (node.has("operationNumber") && !node.get("operationNumber").isNull()) {
            operation.setOperationNumber(node.get("operationNumber").asText());
        }
        if (node.has("operationName") && !node.get("operationName").isNull()) {
            operation.setName(node.get("operationName").asText());
        }
        if (node.has("operationConfig") && !node.get("operationConfig").isNull()) {
            operation.setConfig(node.get("operationConfig").asText());
        }
    }

    /**
     * 根据节点数据构建TimeControl
     */
    private TimeControl buildTimeControlFromNode(JsonNode node) {
        // Throws rather than returning null, so a null entry reaching this point aborts the whole
        // call.
        if (node == null || node.isNull()) {
            throw new IllegalArgumentException(ResManager.loadKDString(
                    "时限控制数据不能为空", "SetExpireControlFunction_38", "bos-wf-formplugin"));
        }

        TimeControl tc = new TimeControl();
        // Every new strategy gets a generated id, which a caller-supplied id may later replace.
        tc.setId(generateId());

        // 时间类型（默认hour）
        String timeType = getStringField(node, "timeType", "hour");
        tc.setTimeType(timeType);

        // 期限长度（默认1）
        int duration = node.has("duration") && !node.get("duration").isNull()
                ? node.get("duration").asInt() : 1;
        tc.setDuration(duration);

        // 时限控制类型（默认期限前）
        String controlType = getStringField(node, "controlType", "beforeDuration");
        tc.setControlType(controlType);

        // 执行操作
        ExpireOperation operation = new ExpireOperation();
        // The operation is always created with its own id, even when the entry gives no number,
        // name or config.
        operation.setId(generateId());

        String opNumber = getStringField(node, "operationNumber", null);
        String opName = getStringField(node, "operationName", null);

        // 只设置操作的基本属性
        if (opNumber != null) {
            operation.setOperationNumber(opNumber);
        }
        if (opName != null) {
            operation.setName(opName);
        }
        // 如果AI传了raw config，保留以便透传，但不主动构建
        String opConfig = getStringField(node, "operationConfig", null);
        // Empty text counts as supplied here, since only null is skipped.
        if (opConfig != null) {
            operation.setConfig(opConfig);
        }

        tc.setOperation(operation);
        return tc;
    }

    /**
     * 构建时限控制策略摘要描述
     * <p>
     * 格式：{期限前|期限时|期限后}{期限长度}{时间类型}→{操作名称}
     */
    private String buildTimeControlSummary(TimeControl tc) {
        String ctLabel = resolveControlTypeLabel(tc.getControlType());
        String ttLabel = tc.getTimeType() != null ? tc.getTimeType() : "?";
        // Label order is operation name, then operation number, then the no-operation text. The
        // null check after covers an operation that has neither name nor number, such as one
        // created by a default add.
        String opLabel = tc.getOperation() != null && tc.getOperation().getName() != null
                ? tc.getOperation().getName()
                : (tc.getOperation() != null ? tc.getOperation().getOperationNumber() : ResManager.loadKDString("无操作", "SetExpireControlFunction_33", "bos-wf-formplugin"));
        if (opLabel == null) {
            opLabel = ResManager.loadKDString("无操作", "SetExpireControlFunction_33", "bos-wf-formplugin");
        }
        // Duration is concatenated without a space. afterDuration, 3, day and name X give the
        // after-deadline label followed by 3day→X.
        return ctLabel + tc.getDuration() + ttLabel + "→" + opLabel;
    }

    /**
     * Like the other resolvers, except that null prints as ? to match the raw time-type fallback
     * in the summary.
     */
    private String resolveControlTypeLabel(String controlType) {
        if (controlType == null) {
            return "?";
        }
        switch (controlType) {
            case "beforeDuration":
                return ResManager.loadKDString("期限前", "SetExpireControlFunction_34", "bos-wf-formplugin");
            case "onDuration":
                return ResManager.loadKDString("期限时", "SetExpireControlFunction_35", "bos-wf-formplugin");
            case "afterDuration":
                return ResManager.loadKDString("期限后", "SetExpireControlFunction_36", "bos-wf-formplugin");
            default:
                return controlType;
        }
    }

    /**
     * The id is the current clock time in milliseconds, as decimal text, raised past the last id
     * issued so that ids stay distinct.
     */
    private String generateId() {
        return String.valueOf(nextTimeId());
    }

    /**
     * A missing key and JSON null both give the default. Any other node goes through asText, so
     * numbers become text, and an object or array yields empty text, which execute rejects for
     * nodeId.
     */
    private String getStringField(JsonNode node, String field, String defaultValue) {
        if (node == null) {
            return defaultValue;
        }
        return node.has(field) && !node.get(field).isNull()
                ? node.get(field).asText() : defaultValue;
    }
}
