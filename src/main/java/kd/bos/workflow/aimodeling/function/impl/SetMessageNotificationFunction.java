/*
 * Exposes a function named setMessageNotification that a language model calls with JSON arguments
 * to configure message notifications on a user-task node. execute checks nodeId and scope, then
 * picks a mode. Guide mode pushes a card through CardBuilder and leaves the model unchanged.
 * Direct mode finds the UserTask in the context's BpmnModel and creates or edits one
 * MessageSendModel in its in-message or out-message list; applyMessageConfig copies each non-null
 * argument onto it, fills defaults only for new entries and builds a key=value summary. The
 * returned messageId is what a later setParticipant call needs, so receivers can only be set after
 * a create call has run.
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
import kd.bos.workflow.bpmn.model.MessageSendModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.impl.persistence.entity.management.ConditionalRuleEntityImpl;

/**
 * 设置/修改节点消息通知配置函数。
 * 
 * <p>支持两种模式：</p>
 * <ul>
 *     <li><b>guide 模式</b>：用户只说"设置消息通知"但没有具体描述配置内容时，展示引导卡片，让用户通过页面操作设置</li>
 *     <li><b>direct 模式</b>：用户明确描述了消息通知属性（如"审批完成时短信通知"等）时，直接写入消息类型、发送时机、消息渠道等配置</li>
 * </ul>
 * 
 * <p><b>重要：每次调用只能设置一个 scope</b>（inMsg 或 outMsg）。如果用户同时描述了"进入节点时通知"
 * 和"离开节点时通知"两个场景，必须发起两次并行调用，分别传入 scope=inMsg 和 scope=outMsg。</p>
 * 
 * <p>注意：消息接收人需通过 setParticipant（targetType=messageReceiver）单独设置。</p>
 * 
 * <p><b>scope 参数：</b></p>
 * <ul>
 *     <li><code>inMsg</code>（进入节点消息）：节点进入时触发（发送时机 sendevt=start/taskReceived）</li>
 *     <li><code>outMsg</code>（离开节点消息）：节点离开/完成时触发（发送时机 sendevt=end/reject）</li>
 * </ul>
 */
public class SetMessageNotificationFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(SetMessageNotificationFunction.class);

    /** scope 常量：进入节点消息 */
    public static final String SCOPE_INMSG = "inMsg";
    /** scope 常量：离开节点消息 */
    public static final String SCOPE_OUTMSG = "outMsg";

    /**
     * Serves only for schema generation: getParametersSchema turns these annotated fields into the
     * parameter map offered to the model. execute reads the same names directly from the JSON
     * arguments, never through this class, so renaming a field here also requires renaming the
     * matching string lookups in execute and applyMessageConfig.
     */
    public static class Params {

        /**
         * Must name a UserTask in the context's BpmnModel for direct mode to succeed. An empty
         * value fails before mode is even read. Guide mode only copies it into the card's event
         * data.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeId)
        private String nodeId;

        /**
         * Used only in texts: the card subtitle, the result messages and the default subject. It
         * is never used to look up the node.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeName)
        private String nodeName;

        /**
         * Only guide and direct are accepted. When absent or JSON null, execute falls back to
         * guide. Any other text fails, with the value quoted in the message.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_mode)
        private String mode;

        // scope 参数：inMsg=进入节点消息, outMsg=离开节点消息
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_scope)
        private String scope;

        // direct 模式专用参数（mode=direct 时使用）
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_messageId)
        private String messageId;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_messagetype)
        private String messagetype;

        /**
         * Stored as given with no check against scope, so an inMsg entry may receive end. In the
         * summary, start, end, reject and taskReceived get readable labels and any other value is
         * shown raw.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_sendevt)
        private String sendevt;

        /**
         * The channel text is stored and echoed in the summary unchanged, with no check against a
         * channel list. New entries get no default for it.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_notifytype)
        private String notifytype;

        /**
         * Read with Jackson's asBoolean, so a value Jackson cannot read as true turns the switch
         * off. A new entry with no value gets true.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_notify)
        private Boolean notify;

        /**
         * Flagged required for the schema, yet direct mode does not need it. A new entry without
         * it gets a subject built from the node name, and an existing entry keeps its current
         * subject.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_notifysubject)
        private String notifysubject;

        /**
         * Stored verbatim and echoed in full in the summary text.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_content)
        private String content;

        /**
         * Stored verbatim, but the summary only reports it as set and never shows its text.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_desensContent)
        private String desensContent;

        /**
         * Read with asBoolean, the same way as notify. It has no default, so a new entry without
         * it keeps whatever MessageSendModel starts with.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_msgurl)
        private Boolean msgurl;

        /**
         * Stored as text and echoed in the summary.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_smstplNumber)
        private String smstplNumber;

        /**
         * Stored as text; the summary only reports it as set.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_smstplVariable)
        private String smstplVariable;

        /**
         * Stored as text and echoed in the summary.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_templateid)
        private String templateid;

        /**
         * Each time it is given, it is wrapped in a new ConditionalRuleEntityImpl of type
         * msgSendRule, which replaces any rule the entry already had.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetMessageNotificationFunction_ruleExpression)
        private String ruleExpression;
    }

    /**
     * The same string is used as the eventName on the guide card's action.
     */
    @Override
    public String getName() {
        return "setMessageNotification";
    }

    @Override
    public String getDescription() {
        // The description is loaded through ResManager, so the model-facing text can be localized.
        // Its rules, one scope per call and passing the returned messageId to setParticipant, are
        // not enforced here beyond the scope check in execute.
        return ResManager.loadKDString("设置或修改节点的消息通知配置（不包括接收人）。"
            + "支持两种模式：1) guide模式：当用户只说'设置消息通知'但未描述具体配置时，展示引导卡片让用户通过页面操作设置；"
            + "2) direct模式：当用户明确描述了消息通知属性（如'审批完成时短信通知'、'进入节点时发送待办'）时，"
            + "直接写入消息类型、发送时机、消息渠道(sms短信/email邮件/dingding钉钉/yunzhijia云之家/wx企业微信)、标题、正文等配置。"
            + "【重要】每次调用只能设置一个scope（inMsg或outMsg）。如果用户同时描述了'进入节点时通知'和'离开节点时通知'"
            + "（如'进入时通知xxx，审批完成后也通知xxx'），必须发起两次并行调用，分别传入scope=inMsg和scope=outMsg，这两次调用互相独立。"
            + "注意：消息接收人需通过后续调用 setParticipant（传入 targetType=messageReceiver 和本函数返回的 messageId）来设置。"
            + "scope 参数说明：inMsg=进入节点消息（节点进入时触发），outMsg=离开节点消息（节点离开/完成时触发）。"
            + "sendevt 常用值：inMsg 对应 start(进入时)/taskReceived(收到待办时)，outMsg 对应 end(离开时)/reject(驳回时)。"
            + "【支持并行调用】本函数操作独立的 BPMN 属性（InMsg/OutMsg 列表），可与修改节点其他维度配置的函数在同一轮并行调用。",
            "SetMessageNotificationFunction_1", "bos-wf-formplugin", new Object[0]);
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema comes from the annotations on Params, so required flags and descriptions
        // shown to the model are changed on those fields.
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    @Override
    public boolean shouldInterrupt() {
        return false;
    }

    /**
     * The checks run in a fixed order: an empty nodeId is reported first, then an invalid scope,
     * and only then the mode. So a call with an unknown mode and a bad scope reports the scope.
     * Missing or JSON-null arguments fall back to defaults: nodeName becomes empty, mode becomes
     * guide and scope becomes outMsg.
     */
    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        JsonNode args = parseArguments(arguments);
        String nodeId = getStringField(args, "nodeId", "");
        String nodeName = getStringField(args, "nodeName", "");
        String mode = getStringField(args, "mode", "guide");

        // 解析 scope 参数，默认 outMsg
        String scope = getStringField(args, "scope", SCOPE_OUTMSG);

        // getStringField returns JSON text unchanged, so an explicitly empty nodeId fails here
        // just as a missing one does.
        if (nodeId.isEmpty()) {
            return FunctionResult.fail(ResManager.loadKDString("节点ID不能为空",
                "SetMessageNotificationFunction_2", "bos-wf-formplugin", new Object[0]));
        }

        // 校验 scope 参数
        if (!SCOPE_INMSG.equals(scope) && !SCOPE_OUTMSG.equals(scope)) {
            return FunctionResult.fail(ResManager.loadKDString("scope 参数无效，可选值: inMsg / outMsg",
                "SetMessageNotificationFunction_3", "bos-wf-formplugin", new Object[0]));
        }

        // Mode strings are compared case-sensitively, so values such as Guide or DIRECT fall into
        // the failure branch.
        if ("guide".equals(mode)) {
            return executeGuideMode(nodeId, nodeName, scope, context);
        } else if ("direct".equals(mode)) {
            return executeDirectMode(nodeId, nodeName, scope, args, context);
        } else {
            return FunctionResult.fail(String.format(
                ResManager.loadKDString("不支持的模式: %s，可选值: guide / direct",
                    "SetMessageNotificationFunction_4", "bos-wf-formplugin", new Object[0]), mode));
        }
    }

    /**
     * Guide 模式：展示引导卡片，让用户通过页面操作设置消息通知。
     *
     * @param nodeId 目标节点 ID
     * @param nodeName 目标节点名称
     * @param scope 消息作用范围：inMsg/outMsg
     * @param context 执行上下文
     * @return 函数执行结果
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, String scope,
        ExecutionContext context) {
        Map<String, Object> card = buildMessageNotificationGuideCard(nodeId, nodeName, scope);
        // The card goes out through the context's raw sender. Nothing in the BpmnModel changes and
        // no messageId is returned, so a guide call gives setParticipant nothing to chain on.
        CardBuilder.sendCard(card, context.getRawSender());
        // scope was validated in execute, so any value other than inMsg here is outMsg.
        String scopeLabel = SCOPE_INMSG.equals(scope)
            ? ResManager.loadKDString("进入节点消息", "SetMessageNotificationFunction_5", "bos-wf-formplugin", new Object[0])
            : ResManager.loadKDString("离开节点消息", "SetMessageNotificationFunction_6", "bos-wf-formplugin", new Object[0]);
        return FunctionResult.success(
            String.format(ResManager.loadKDString("已向用户展示%1$s设置引导卡片，等待用户操作。节点：%2$s",
                "SetMessageNotificationFunction_7", "bos-wf-formplugin", new Object[0]), scopeLabel, nodeName));
    }

    /**
     * 构建消息通知引导卡片，actionType 为 customEvent。
     * 
     * @param nodeId 目标节点 ID
     * @param nodeName 目标节点名称
     * @param scope 消息作用范围：inMsg/outMsg
     * @return 引导卡片数据
     */
    private Map<String, Object> buildMessageNotificationGuideCard(String nodeId, String nodeName, String scope) {
        // LinkedHashMap keeps the keys in insertion order: title, optional subtitle, layout,
        // actions.
        Map<String, Object> card = new LinkedHashMap<>(4);

        String scopeLabel = SCOPE_INMSG.equals(scope)
            ? ResManager.loadKDString("进入节点消息", "SetMessageNotificationFunction_5", "bos-wf-formplugin", new Object[0])
            : ResManager.loadKDString("离开节点消息", "SetMessageNotificationFunction_6", "bos-wf-formplugin", new Object[0]);

        card.put("title", String.format(
            ResManager.loadKDString("设置%s", "SetMessageNotificationFunction_8", "bos-wf-formplugin", new Object[0]), scopeLabel));
        // When nodeName is null or empty, the subtitle key is left out rather than set blank.
        if (nodeName != null && !nodeName.isEmpty()) {
            card.put("subtitle", String.format(
                ResManager.loadKDString("节点：%s", "SetMessageNotificationFunction_9", "bos-wf-formplugin", new Object[0]), nodeName));
        }
        card.put("layout", "vertical");

        // The actions list always holds exactly one action, whose label matches the card title.
        List<Map<String, Object>> actions = new ArrayList<>(4);
        Map<String, Object> action = new LinkedHashMap<>(4);
        action.put("label", String.format(
            ResManager.loadKDString("设置%s", "SetMessageNotificationFunction_8", "bos-wf-formplugin", new Object[0]), scopeLabel));
        action.put("actionType", "customEvent");
        action.put("eventName", "setMessageNotification");

        // The event carries nodeId, nodeName and scope, so the handler of the
        // setMessageNotification event receives the node and message list this card was built for.
        Map<String, Object> eventData = new LinkedHashMap<>(4);
        eventData.put("nodeId", nodeId);
        eventData.put("nodeName", nodeName);
        eventData.put("scope", scope);
        action.put("eventData", eventData);

        actions.add(action);
        card.put("actions", actions);

        return card;
    }

    /**
     * Direct 模式：根据 scope 直接写入对应的消息通知配置到流程模型。
     * 
     * <p>scope=inMsg 时写入 getInMsg() 列表；scope=outMsg 时写入 getOutMsg() 列表。</p>
     * <p>支持两种场景：</p>
     * <ul>
     *     <li>新建（messageId 为空）：创建新 MessageSendModel 并添加到对应列表，设置所有属性</li>
     *     <li>修改（messageId 已指定）：按 messageId 查找已有条目，按 args 更新指定字段</li>
     * </ul>
     * 写入后设置 context.setRefreshCtr(true) 通知前端刷新流程图。
     *
     * @param nodeId 目标节点 ID
     * @param nodeName 目标节点名称
     * @param scope 消息作用范围：inMsg/outMsg
     * @param args 大模型传入的参数
     * @param context 执行上下文
     * @return 函数执行结果
     */
    private FunctionResult executeDirectMode(String nodeId, String nodeName, String scope,
        JsonNode args, ExecutionContext context) {
        // 从 BPMN 模型中获取目标节点
        BpmnModel bpmnModel = context.getBpmnModel();
        // Direct mode needs a model from the context. Guide mode never reads it, so it works
        // without one.
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString("无法获取流程模型",
                "SetMessageNotificationFunction_10", "bos-wf-formplugin", new Object[0]));
        }
        // An unknown nodeId gives null, which also fails the instanceof test. Unknown ids and
        // non-user-task elements therefore get the same message.
        FlowElement element = bpmnModel.getFlowElement(nodeId);
        if (!(element instanceof UserTask)) {
            return FunctionResult.fail(String.format(
                    ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置消息通知",
                        "SetMessageNotificationFunction_11", "bos-wf-formplugin", new Object[0]),
                    nodeName, nodeId));
        }
        UserTask userTask = (UserTask) element;
        // 根据 scope 获取对应的消息通知列表，null 时初始化
        List<MessageSendModel> msgList = SCOPE_INMSG.equals(scope)
            ? userTask.getInMsg() : userTask.getOutMsg();
        // A missing list is created and set on the task before use, so the entry added below is
        // held by the model and not only by a local list.
        if (msgList == null) {
            msgList = new ArrayList<>(8);
            if (SCOPE_INMSG.equals(scope)) {
                userTask.setInMsg(msgList);
            } else {
                userTask.setOutMsg(msgList);
            }
        }

        // 确定目标消息通知对象（按 messageId 查找或创建新条目）
        String existingMessageId = getStringField(args, "messageId", null);
        MessageSendModel msg;
        boolean isNew = false;

        // Null and empty messageId both mean create. applyMessageConfig applies the same test to
        // decide whether to write defaults.
        if (existingMessageId != null && !existingMessageId.isEmpty()) {
            // 修改已有的消息通知条目（按 messageId 定位）
            msg = findById(msgList, existingMessageId);
            // The lookup covers only the list for this scope, so an id that lives in the other
            // scope's list is reported as not found.
            if (msg == null) {
                return FunctionResult.fail(
                    String.format(ResManager.loadKDString(
                        "未找到 messageId=%s 的消息通知条目", "SetMessageNotificationFunction_12", "bos-wf-formplugin", new Object[0]),
                        existingMessageId));
            }
        } else {
            // 新建一个消息通知条目
            msg = new MessageSendModel();
            msg.setId(generateMessageId());
            // The new entry is already attached to the task when applyMessageConfig fills it, so
            // its fields are written straight into the model.
            msgList.add(msg);
            isNew = true;
        }

        // 按 args 中有值的字段填充到消息通知对象，并拼装 configDesc 描述
        String configDesc = applyMessageConfig(msg, nodeName, args, context);

        // 拼装人类可读的中文摘要
        String scopeLabel = SCOPE_INMSG.equals(scope)
            ? ResManager.loadKDString("进入节点消息", "SetMessageNotificationFunction_5", "bos-wf-formplugin", new Object[0])
            : ResManager.loadKDString("离开节点消息", "SetMessageNotificationFunction_6", "bos-wf-formplugin", new Object[0]);
        String actionLabel = isNew
            ? ResManager.loadKDString("已创建", "SetMessageNotificationFunction_13", "bos-wf-formplugin", new Object[0])
            : ResManager.loadKDString("已更新", "SetMessageNotificationFunction_14", "bos-wf-formplugin", new Object[0]);
        // With the default texts, creating an outMsg entry on node 审批 with only sendevt=reject
        // yields 已创建审批节点的离开节点消息通知配置：消息类型=通知(默认)，发送时机=驳回时，标题=… The summary is returned in the
        // result and also streamed below.
        String summary = String.format(
            ResManager.loadKDString("%1$s%2$s节点的%3$s通知配置：%4$s", "SetMessageNotificationFunction_15", "bos-wf-formplugin", new Object[0]),
            actionLabel, nodeName, scopeLabel, configDesc);

        // 通过 chunkHandler 推送响应文本给用户
        if (context.getChunkHandler() != null) {
            // Streaming is optional: with no chunk handler, the summary reaches the caller only
            // through the returned result.
            context.getChunkHandler().accept(summary);
        }
        // 写入完成后设置 refreshCtr，通知前端刷新流程图
        context.setRefreshCtr(true);

        // messageId is returned for both new and updated entries, so it can be passed to
        // setParticipant. scope records which list holds the entry.
        Map<String, String> resultData = new LinkedHashMap<>(4);
        resultData.put("messageId", msg.getId());
        resultData.put("scope", scope);

        return FunctionResult.success(summary, resultData);
    }

    /**
     * 按 args 中有值的字段写入消息通知对象，并拼接配置描述文本。
     *
     * <p>字段归属说明：</p>
     * <ul>
     *     <li>本方法负责 MessageSendModel 层面的字段（消息类型/发送时机/渠道/标题/正文等）</li>
     *     <li>消息接收人由后续调用 setParticipant（targetType=messageReceiver）单独写入，不在本方法处理</li>
     * </ul>
     *
     * @param msg    目标消息通知对象
     * @param nodeName 节点名称（用于默认标题）
     * @param args   大模型传入的参数
     * @param context 执行上下文（未使用）
     * @return 配置描述文本，用于拼装最终的中文说明
     */
    private String applyMessageConfig(MessageSendModel msg, String nodeName, JsonNode args, ExecutionContext context) {
        // Each applied field adds one key=value entry. Absent fields add nothing, except for the
        // defaults written on new entries.
        StringBuilder desc = new StringBuilder();
        // Recomputed from args with the same null-or-empty test as executeDirectMode. Defaults are
        // therefore written exactly when that method created the entry.
        boolean isNew = getStringField(args, "messageId", "").isEmpty();

        // 1. MessageType 消息类型（默认 notify：通知，todo：待办）
        if (args.has("messagetype") && !args.get("messagetype").isNull()) {
            // asText turns non-string JSON values, such as numbers, into their text form before
            // they are stored.
            String messagetype = args.get("messagetype").asText();
            msg.setMessagetype(messagetype);
            appendDesc(desc,
                ResManager.loadKDString("消息类型", "SetMessageNotificationFunction_16", "bos-wf-formplugin", new Object[0]),
                "todo".equals(messagetype) ? ResManager.loadKDString("待办", "SetMessageNotificationFunction_17", "bos-wf-formplugin", new Object[0])
                        : ResManager.loadKDString("通知", "SetMessageNotificationFunction_18", "bos-wf-formplugin", new Object[0]));
        } else if (isNew) {
            // A missing or null messagetype writes notify only for a new entry. An entry found by
            // messageId keeps its value. The same holds below for sendevt (start for inMsg, end for
            // outMsg), notify (true) and notifysubject (default subject).
            msg.setMessagetype("notify");
            appendDesc(desc,
                ResManager.loadKDString("消息类型", "SetMessageNotificationFunction_16", "bos-wf-formplugin", new Object[0]),
                ResManager.loadKDString("通知(默认)", "SetMessageNotificationFunction_19", "bos-wf-formplugin", new Object[0]));
        }

        // 2. SendEvt 发送时机（start/end/reject/taskReceived）
        if (args.has("sendevt") && !args.get("sendevt").isNull()) {
            String sendevt = args.get("sendevt").asText();
            msg.setSendevt(sendevt);
            String sendevtLabel = resolveSendevtLabel(sendevt);
            appendDesc(desc, ResManager.loadKDString("发送时机", "SetMessageNotificationFunction_20", "bos-wf-formplugin", new Object[0]), sendevtLabel);
        } else if (isNew) {
            // scope is read again from args with the same outMsg default as execute, so inMsg
            // entries default to start and all others default to end.
            String defaultSendevt = SCOPE_INMSG.equals(getStringField(args, "scope", SCOPE_OUTMSG)) ? "start" : "end";
            msg.setSendevt(defaultSendevt);
            // end has its own default label. start is labelled through resolveSendevtLabel plus
            // the default suffix, giving 进入节点时(默认).
            appendDesc(desc, ResManager.loadKDString("发送时机", "SetMessageNotificationFunction_20", "bos-wf-formplugin", new Object[0]),
                    "end".equals(defaultSendevt)
                        ? ResManager.loadKDString("离开节点时(默认)", "SetMessageNotificationFunction_21", "bos-wf-formplugin", new Object[0])
                        : String.format(ResManager.loadKDString("%s(默认)", "SetMessageNotificationFunction_29", "bos-wf-formplugin", new Object[0]), resolveSendevtLabel(defaultSendevt)));
        }

        // 3. NotifyType 消息渠道
        if (args.has("notifytype") && !args.get("notifytype").isNull()) {
            // Channel text goes into the summary exactly as received.
            String notifytype = args.get("notifytype").asText();
            msg.setNotifytype(notifytype);
            appendDesc(desc, ResManager.loadKDString("消息渠道", "SetMessageNotificationFunction_22", "bos-wf-formplugin", new Object[0]), notifytype);
        }

        // 4. Notify 发送开关
        if (args.has("notify") && !args.get("notify").isNull()) {
            // A JSON false, or a value asBoolean cannot read as true, stores false and shows the
            // switch as off.
            boolean notify = args.get("notify").asBoolean();
            msg.setNotify(notify);
            appendDesc(desc, ResManager.loadKDString("发送开关", "SetMessageNotificationFunction_23", "bos-wf-formplugin", new Object[0]),
                    notify ? ResManager.loadKDString("开启", "SetMessageNotificationFunction_24", "bos-wf-formplugin", new Object[0]) : ResManager.loadKDString("关闭", "SetMessageNotificationFunction_25", "bos-wf-formplugin", new Object[0]));
        } else if (isNew) {
            // This default adds no summary entry, so it does not appear in the description.
            msg.setNotify(true);
        }

        // 5. Notifysubject 标题（默认 {"zh_CN":"消息通知：{节点名}"}）
        if (args.has("notifysubject") && !args.get("notifysubject").isNull()) {
            String notifysubject = args.get("notifysubject").asText();
            msg.setNotifysubject(notifysubject);
            appendDesc(desc, ResManager.loadKDString("标题", "SetMessageNotificationFunction_26", "bos-wf-formplugin", new Object[0]), notifysubject);
        } else if (isNew) {
            // With the default texts, nodeName 审批 gives {"zh_CN":"消息通知：审批"}. A null or empty
            // nodeName uses 流程节点 instead.
            String defaultSubject = "{\"zh_CN\":\"" + String.format(
                ResManager.loadKDString("消息通知：%s", "SetMessageNotificationFunction_27", "bos-wf-formplugin", new Object[0]),
                (nodeName != null && !nodeName.isEmpty()) ? nodeName : ResManager.loadKDString("流程节点", "SetMessageNotificationFunction_28", "bos-wf-formplugin", new Object[0])) + "\"}";
            msg.setNotifysubject(defaultSubject);
            appendDesc(desc, ResManager.loadKDString("标题", "SetMessageNotificationFunction_26", "bos-wf-formplugin", new Object[0]),
                    String.format(ResManager.loadKDString("%s(默认)", "SetMessageNotificationFunction_29", "bos-wf-formplugin", new Object[0]), defaultSubject));
        }

        // 6. Content 正文
        if (args.has("content") && !args.get("content").isNull()) {
            String content = args.get("content").asText();
            msg.setContent(content);
            appendDesc(desc, ResManager.loadKDString("正文", "SetMessageNotificationFunction_30", "bos-wf-formplugin", new Object[0]), content);
        }

        // 7. DesensContent 脱敏正文
        if (args.has("desensContent") && !args.get("desensContent").isNull()) {
            // Only the fact that it was set reaches the summary, not its text.
            msg.setDesensContent(args.get("desensContent").asText());
            appendDesc(desc, ResManager.loadKDString("脱敏正文", "SetMessageNotificationFunction_31", "bos-wf-formplugin", new Object[0]), ResManager.loadKDString("已设置", "SetMessageNotificationFunction_32", "bos-wf-formplugin", new Object[0]));
        }

        // 8. Msgurl 消息链接开关
        if (args.has("msgurl") && !args.get("msgurl").isNull()) {
            // Read with asBoolean, the same way as notify above, but with no default for new
            // entries.
            boolean msgurl = args.get("msgurl").asBoolean();
            msg.setMsgurl(msgurl);
            appendDesc(desc, ResManager.loadKDString("消息链接", "SetMessageNotificationFunction_33", "bos-wf-formplugin", new Object[0]),
                    msgurl ? ResManager.loadKDString("开启", "SetMessageNotificationFunction_24", "bos-wf-formplugin", new Object[0]) : ResManager.loadKDString("关闭", "SetMessageNotificationFunction_25", "bos-wf-formplugin", new Object[0]));
        }

        // 9. SmstplNumber 短信模板编码
        if (args.has("smstplNumber") && !args.get("smstplNumber").isNull()) {
            // The summary shows the stored code read back from the entry.
            msg.setSmstplNumber(args.get("smstplNumber").asText());
            appendDesc(desc, ResManager.loadKDString("短信模板编码", "SetMessageNotificationFunction_34", "bos-wf-formplugin", new Object[0]), msg.getSmstplNumber());
        }

        // 10. SmstplVariable 短信模板变量
        if (args.has("smstplVariable") && !args.get("smstplVariable").isNull()) {
            // As with desensContent, the summary only reports that the variables were set.
            msg.setSmstplVariable(args.get("smstplVariable").asText());
            appendDesc(desc, ResManager.loadKDString("短信模板变量", "SetMessageNotificationFunction_35", "bos-wf-formplugin", new Object[0]), ResManager.loadKDString("已设置", "SetMessageNotificationFunction_32", "bos-wf-formplugin", new Object[0]));
        }

        // 11. Templateid 消息模板
        if (args.has("templateid") && !args.get("templateid").isNull()) {
            msg.setTemplateid(args.get("templateid").asText());
            appendDesc(desc, ResManager.loadKDString("消息模板", "SetMessageNotificationFunction_36", "bos-wf-formplugin", new Object[0]), msg.getTemplateid());
        }

        // 12. Rule 触发条件（封装 ruleExpression 为 ConditionalRuleEntityImpl）
        if (args.has("ruleExpression") && !args.get("ruleExpression").isNull()) {
            String ruleExpression = args.get("ruleExpression").asText();
            // A new rule object is built on every call, so an update replaces the old rule rather
            // than editing it.
            ConditionalRuleEntityImpl rule = new ConditionalRuleEntityImpl();
            rule.setType("msgSendRule");
            rule.setExpression(ruleExpression);
            msg.setRule(rule);
            appendDesc(desc, ResManager.loadKDString("触发条件", "SetMessageNotificationFunction_37", "bos-wf-formplugin", new Object[0]), ruleExpression);
        }

        // Only an update call that supplies none of the fields leaves desc empty. A new entry
        // always gets at least message type, send time and subject entries.
        if (desc.length() == 0) {
            desc.append(ResManager.loadKDString("（无变更）", "SetMessageNotificationFunction_38", "bos-wf-formplugin", new Object[0]));
        }
        return desc.toString();
    }

    /**
     * 将 sendevt 枚举值解析为中文标签。
     *
     * @param sendevt 发送时机枚举值（start/end/reject/taskReceived）
     * @return 中文标签
     */
    private String resolveSendevtLabel(String sendevt) {
        // Only the null case is handled before the switch, since switching on a null String would
        // throw.
        if (sendevt == null) {
            return ResManager.loadKDString("未知", "SetMessageNotificationFunction_39", "bos-wf-formplugin", new Object[0]);
        }
        switch (sendevt) {
            case "start":         return ResManager.loadKDString("进入节点时", "SetMessageNotificationFunction_40", "bos-wf-formplugin", new Object[0]);
            case "end":           return ResManager.loadKDString("离开节点时", "SetMessageNotificationFunction_41", "bos-wf-formplugin", new Object[0]);
            case "reject":        return ResManager.loadKDString("驳回时", "SetMessageNotificationFunction_42", "bos-wf-formplugin", new Object[0]);
            case "taskReceived":  return ResManager.loadKDString("收到待办时", "SetMessageNotificationFunction_43", "bos-wf-formplugin", new Object[0]);
            // Unrecognised values are shown raw, so the summary still shows what was stored.
            default:              return sendevt;
        }
    }

    /**
     * 向描述拼装器追加 key=value 条目（逗号分隔）。
     */
    private void appendDesc(StringBuilder desc, String key, String value) {
        // Entries are joined with a full-width comma, with no separator before the first; for
        // example 消息类型=待办，消息渠道=sms.
        if (desc.length() > 0) {
            desc.append("，");
        }
        desc.append(key).append("=").append(value);
    }

    /**
     * 从列表中按 id 查找消息通知对象。
     */
    private MessageSendModel findById(List<MessageSendModel> list, String id) {
        // A null list or null id gives not found rather than throwing.
        if (list == null || id == null) {
            return null;
        }
        for (MessageSendModel msg : list) {
            // Calling equals on id skips entries whose id is null without throwing. If ids repeat,
            // the first match in list order wins.
            if (id.equals(msg.getId())) {
                return msg;
            }
        }
        return null;
    }

    /**
     * 以当前毫秒时间戳生成新的消息通知 ID。
     */
    private String generateMessageId() {
        return String.valueOf(nextTimeId());
    }

    /**
     * Returns defaultValue when the node is null, the field is absent or the field is JSON null.
     * Otherwise it returns asText, so an empty string or a number comes back as text instead of
     * the default. For example, {"scope":null} gives outMsg in execute, while {"scope":""} fails
     * the scope check.
     */
    private String getStringField(JsonNode node, String field, String defaultValue) {
        if (node == null) {
            return defaultValue;
        }
        return node.has(field) && !node.get(field).isNull() ? node.get(field).asText()
            : defaultValue;
    }
}
