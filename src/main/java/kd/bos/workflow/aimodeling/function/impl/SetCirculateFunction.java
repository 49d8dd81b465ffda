/*
 * Handles a tool call that configures circulation on a workflow user task. It checks that the
 * target node in the context's BPMN model is a user task, then works in one of two modes. In guide
 * mode it sends a guide card. In direct mode it first writes the switch, show text, trigger and
 * suggestion onto the task's CirculateModel, then resolves the requested participants through
 * registered type strategies. Participant resolution runs in two phases: a primary search, then an
 * additional-config check. Its outcome either writes the participants straight into the model or
 * sends a confirmation card. Every change is made in place on the shared BpmnModel. Results are
 * streamed through the context's chunk handler when one is present, and setRefreshCtr marks the
 * diagram for reload.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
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
import kd.bos.workflow.aimodeling.function.impl.participant.AdditionalConfigResult;
import kd.bos.workflow.aimodeling.function.impl.participant.CardBuilder;
import kd.bos.workflow.aimodeling.function.impl.participant.ParticipantParam;
import kd.bos.workflow.aimodeling.function.impl.participant.ParticipantTypeStrategy;
import kd.bos.workflow.aimodeling.function.impl.participant.ParticipantTypeStrategyRegistry;
import kd.bos.workflow.aimodeling.function.impl.participant.SearchResult;
import kd.bos.workflow.aimodeling.function.impl.participant.StrategyContext;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.Circulate;
import kd.bos.workflow.bpmn.model.CirculateModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;

/**
 * 设置传阅函数
 * <p>
 * 支持两种模式：
 * 1. guide 模式：用户只说了"设置传阅"，展示引导让用户手动点击配置
 * 2. direct 模式：用户明确描述了传阅配置信息和传阅参与人时，直接设置，必要时展示确认卡片
 * </p>
 */
public class SetCirculateFunction extends AbstractFunction {

    /**
     * Used only for diagnostic and parse-error logging; every log text is loaded through
     * ResManager at the moment it is written.
     */
    private static final Log log = LogFactory.getLog(SetCirculateFunction.class);

    /**
     * Shared singleton that maps a participant type string to its strategy; a null result for an
     * unknown type is handled in the participant loop as a guide fallback, not as an error.
     */
    private static final ParticipantTypeStrategyRegistry strategyRegistry =
            ParticipantTypeStrategyRegistry.getInstance();

    @Override
    public String getName() {
        // The same string is used as the eventName of both guide buttons built below, so the
        // function name and the front-end event share one value.
        return "setCirculate";
    }

    @Override
    public String getDescription() {
        // This text is the instruction the caller reads; its defaults (trigger start, a show text
        // guessed from the node name) match what applyCirculateConfig applies when those arguments
        // are missing.
        return ResManager.loadKDString(
                "设置或修改节点的传阅信息（包括传阅开关、显示文字、触发时机、传阅意见、传阅参与人）。" +
                "支持两种模式：" +
                "1) guide模式：当用户只说了'设置传阅'但未描述具体信息时，展示引导卡片让用户通过页面操作设置；" +
                "2) direct模式：当用户明确描述了传阅配置时，直接设置。" +
                "传阅参与人支持的类型与设置参与人一致：person(人员)、role(工作流角色,可指定所属组织)、position(岗位)、org_relation(组织关系,如某组织的负责人/直属员工/全部员工)、person_relation(人员关系,如上级/下属)。" +
                "触发时机默认为'start'(正常进入时传阅)；若用户明确指定了触发决策（如'同意时传阅'/'驳回时传阅'），则需根据节点的决策项列表将描述映射为对应的决策编码(如approve/reject)。" +
                "显示文字(showtext)为必填项，用于自定义传阅的标题或说明信息；若用户未指定，需推测默认值（如'传阅：{节点名称}'）。",
                "SetCirculateFunction_1", "bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema is generated from the annotations on Params; in this document Params is
        // referenced only here, and execute reads the raw JSON instead of binding to it.
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    /**
     * 设置传阅后打断循环
     */
    @Override
    public boolean shouldInterrupt() {
        return true;
    }

    /**
     * 函数参数定义
     */
    public static class Params {
        /**
         * These fields only shape the generated schema and have no accessors. Although showtext is
         * marked required, applyCirculateConfig still fills in a default when it is absent.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeId)
        private String nodeId;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeName)
        private String nodeName;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetCirculateFunction_mode)
        private String mode;

        /**
         * A boxed Boolean so that absent is distinct from false; at execution an absent or
         * JSON-null value leaves the task's existing switch unchanged.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetCirculateFunction_circulateWhenMatch)
        private Boolean circulateWhenMatch;

        /**
         * Free text that resolveTrigger maps to start, end or a decision number; unmatched text is
         * stored exactly as given.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetCirculateFunction_trigger)
        private String trigger;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetCirculateFunction_showtext)
        private String showtext;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetCirculateFunction_suggestion)
        private String suggestion;

        /**
         * Each entry needs a non-empty type and name. Any one entry lacking either fails the whole
         * participant step.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetCirculateFunction_participants)
        private List<ParticipantParam> participants;
    }

    /**
     * 主搜索匹配信息
     */
    private static class PrimaryMatchInfo {
        /**
         * Carries the result of the primary search together with its parameter and strategy. Phase
         * two, the apply step and the card builder can then call the same strategy again without a
         * new search.
         */
        private final ParticipantParam param;
        private final ParticipantTypeStrategy strategy;
        private final SearchResult searchResult;
        /**
         * Stays null until phase two calls setAdditionalResult; every reader (classification,
         * apply, card) runs after that loop.
         */
        private AdditionalConfigResult additionalResult;

        PrimaryMatchInfo(ParticipantParam param, ParticipantTypeStrategy strategy, SearchResult searchResult) {
            this.param = param;
            this.strategy = strategy;
            this.searchResult = searchResult;
        }

        void setAdditionalResult(AdditionalConfigResult additionalResult) {
            this.additionalResult = additionalResult;
        }

        ParticipantParam getParam() {
            return param;
        }

        ParticipantTypeStrategy getStrategy() {
            return strategy;
        }

        SearchResult getSearchResult() {
            return searchResult;
        }

        AdditionalConfigResult getAdditionalResult() {
            return additionalResult;
        }
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        JsonNode args = parseArguments(arguments);

        // getStringField uses asText, so an explicit JSON null arrives as the text "null". That
        // passes the empty check and then has to survive the node lookup.
        String nodeId = getStringField(args, "nodeId", "");
        String nodeName = getStringField(args, "nodeName", "");
        // The default applies only when the key is missing. A call carrying just nodeId therefore
        // shows the guide card, while an explicit null mode becomes "null" and hits the
        // unsupported-mode failure.
        String mode = getStringField(args, "mode", "guide");

        // 验证节点ID
        if (nodeId.isEmpty()) {
            return FunctionResult.fail(ResManager.loadKDString(
                    "节点ID不能为空", "SetCirculateFunction_2", "bos-wf-formplugin"));
        }

        // 获取原始 BpmnModel
        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString(
                    "无法获取流程模型", "SetCirculateFunction_3", "bos-wf-formplugin"));
        }

        // An unknown id yields no element, and that fails the same instanceof test, so a missing
        // node and a non-user-task node get one message. Passing this check is the precondition
        // that lets applyCirculateConfig cast without checking again.
        FlowElement element = bpmnModel.getFlowElement(nodeId);
        if (!(element instanceof UserTask)) {
            return FunctionResult.fail(String.format(ResManager.loadKDString(
                    "节点'%1$s'(%2$s)不是人工任务节点，不支持设置传阅", "SetCirculateFunction_4", "bos-wf-formplugin"),
                    nodeName, nodeId));
        }

        // 根据模式执行不同逻辑
        if ("guide".equals(mode)) {
            // Mode matching is case-sensitive: "Guide" or "DIRECT" fall through to the failure
            // branch.
            return executeGuideMode(nodeId, nodeName, context);
        } else if ("direct".equals(mode)) {
            return executeDirectMode(nodeId, nodeName, args, context);
        } else {
            return FunctionResult.fail(String.format(ResManager.loadKDString(
                    "不支持的模式: %s，可选值: guide / direct", "SetCirculateFunction_5", "bos-wf-formplugin"), mode));
        }
    }

    /**
     * 执行 guide 模式：展示引导卡片让用户手动设置
     * <p>
     * 向用户展示引导卡片，引导用户手动操作设置传阅配置。
     * </p>
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        // 构建引导卡片
        Map<String, Object> card = CardBuilder.buildGuideCard(nodeId, nodeName, null);

        // 修改标题和按钮文本
        card.put("title", ResManager.loadKDString(
                "设置传阅", "SetCirculateFunction_6", "bos-wf-formplugin"));

        // 修改按钮为传阅相关
        List<Map<String, Object>> actions = (List<Map<String, Object>>) card.get("actions");
        // Only the first action is retargeted to the circulate label and event; any further
        // actions keep what buildGuideCard gave them. If the card has no actions list, it is still
        // sent with only the new title.
        if (actions != null && !actions.isEmpty()) {
            Map<String, Object> action = actions.get(0);
            action.put("label", ResManager.loadKDString(
                    "设置传阅", "SetCirculateFunction_6", "bos-wf-formplugin"));
            // 使用自定义事件，让前端处理
            action.put("eventName", "setCirculate");
        }

        // 发送卡片到用户
        CardBuilder.sendCard(card, context.getRawSender());

        // 返回简单消息
        return FunctionResult.success(String.format(ResManager.loadKDString(
                "已向用户展示传阅设置引导卡片，等待用户操作。节点：%s",
                "SetCirculateFunction_7", "bos-wf-formplugin"), nodeName));
    }

    /**
     * 执行 direct 模式：直接设置传阅信息
     * <p>
     * 当用户明确描述了传阅配置时，直接设置。
     * 如果同时传入了参与人，则先检查类型合法性然后设置。
     * </p>
     */
    private FunctionResult executeDirectMode(String nodeId, String nodeName, JsonNode args, ExecutionContext context) {
        // Collects the config message and the participant message, joined by a newline, into the
        // single result returned to the caller.
        StringBuilder resultMessage = new StringBuilder();

        // 1. 应用传阅基本配置
        String configMsg = applyCirculateConfig(nodeId, nodeName, args, context);
        // The config is written to the model and streamed before any participant is examined. If
        // the participant step later returns a failure, those config changes stay on the model.
        if (configMsg != null && !configMsg.isEmpty()) {
            resultMessage.append(configMsg);
        }

        // 2. 如果有传阅参与人信息，检查类型合法性后执行 direct 流程
        JsonNode participantsNode = args.get("participants");
        // Participant handling runs only for a non-empty JSON array. An empty array, a single
        // object or a missing key skips it and leaves the task's existing circulate participants
        // as they were.
        if (participantsNode != null && participantsNode.isArray() && participantsNode.size() > 0) {
            FunctionResult participantResult = executeCirculateParticipantDirectMode(
                    nodeId, nodeName, participantsNode, context);
            if (!participantResult.isSuccess()) {
                return participantResult;  // 失败时立即返回
            }
            if (resultMessage.length() > 0) {
                resultMessage.append("\n");
            }
            resultMessage.append(participantResult.getMessage());
        }

        // 如果两部分都没有处理结果，回退到 guide 模式
        if (resultMessage.length() == 0) {
            return executeGuideMode(nodeId, nodeName, context);
        }

        return FunctionResult.success(resultMessage.toString());
    }

    /**
     * 应用传阅基本配置（开关、显示文字、触发时机、意见）
     *
     * @return 配置结果消息，无变更时返回 null
     */
    private String applyCirculateConfig(String nodeId, String nodeName, JsonNode args, ExecutionContext context) {
        BpmnModel bpmnModel = context.getBpmnModel();
        // The cast relies on execute having already confirmed this id is a UserTask in the same
        // model.
        UserTask userTask = (UserTask) bpmnModel.getFlowElement(nodeId);

        // 获取或创建 CirculateModel
        CirculateModel circModel = userTask.getCirculateModel();
        // Both levels are created and attached before any setter runs, so the writes below never
        // hit a null holder and always land on the task.
        if (circModel == null) {
            circModel = new CirculateModel();
            userTask.setCirculateModel(circModel);
        }

        Circulate circulate = circModel.getCirculate();
        if (circulate == null) {
            circulate = new Circulate();
            circModel.setCirculate(circulate);
        }

        // Showtext and trigger are written in both arms of their branches, given or defaulted.
        // hasChange is therefore already true before suggestion is examined.
        boolean hasChange = false;
        StringBuilder configDesc = new StringBuilder();

        // 应用 circulateWhenMatch
        if (args.has("circulateWhenMatch") && !args.get("circulateWhenMatch").isNull()) {
            // Jackson's asBoolean maps a boolean node directly and the text "true" to true. Other
            // non-boolean text maps to false, which turns circulation off.
            boolean circulateWhenMatch = args.get("circulateWhenMatch").asBoolean();
            circModel.setCirculateWhenMatch(circulateWhenMatch);
            hasChange = true;
            // A full-width comma is inserted only before the second and later parts, so the
            // description never starts with a separator; every branch below repeats this.
            if (configDesc.length() > 0) configDesc.append("，");
            configDesc.append(ResManager.loadKDString("传阅", "SetCirculateFunction_8", "bos-wf-formplugin"))
                    .append(circulateWhenMatch ?
                            ResManager.loadKDString("已开启", "SetCirculateFunction_9", "bos-wf-formplugin") :
                            ResManager.loadKDString("已关闭", "SetCirculateFunction_10", "bos-wf-formplugin"));
        }

        // 应用 showtext（必填）
        if (args.has("showtext") && !args.get("showtext").isNull()) {
            String showtext = args.get("showtext").asText();
            circulate.setShowtext(new LocaleString(showtext));
            hasChange = true;
            if (configDesc.length() > 0) configDesc.append("，");
            configDesc.append(String.format(ResManager.loadKDString("显示文字设为'%s'", "SetCirculateFunction_11", "bos-wf-formplugin"), showtext));
        } else {
            // 若用户未指定，推测默认值
            String defaultShowtext = String.format(
                    ResManager.loadKDString("传阅：%s", "SetCirculateFunction_12", "bos-wf-formplugin"),
                    (nodeName != null && !nodeName.isEmpty()) ? nodeName :
                            ResManager.loadKDString("流程节点", "SetCirculateFunction_13", "bos-wf-formplugin"));
            // Example: nodeName "部门审批" gives "传阅：部门审批"; an empty or null nodeName uses the 流程节点
            // label instead. An absent showtext therefore overwrites any text the task already
            // had.
            circulate.setShowtext(new LocaleString(defaultShowtext));
            hasChange = true;
            if (configDesc.length() > 0) configDesc.append("，");
            configDesc.append(String.format(ResManager.loadKDString("显示文字默认设为'%s'", "SetCirculateFunction_14", "bos-wf-formplugin"), defaultShowtext));
        }

        // 应用 trigger
        if (args.has("trigger") && !args.get("trigger").isNull()) {
            String rawTrigger = args.get("trigger").asText();
            // The raw value is resolved against this task's own decision options, so the same text
            // can map to different numbers on different nodes.
            String resolvedTrigger = resolveTrigger(rawTrigger, userTask);
            circulate.setTrigger(resolvedTrigger);
            hasChange = true;
            if (configDesc.length() > 0) configDesc.append("，");
            String triggerLabel;
            // The label only affects the message. For example, a resolved "reject" with a decision
            // named 驳回 reads "驳回(reject)", and with no matching decision it reads
            // "reject(reject)".
            if ("start".equals(resolvedTrigger)) {
                triggerLabel = ResManager.loadKDString("正常进入时", "SetCirculateFunction_15", "bos-wf-formplugin");
            } else if ("end".equals(resolvedTrigger)) {
                triggerLabel = ResManager.loadKDString("离开时", "SetCirculateFunction_16", "bos-wf-formplugin");
            } else {
                // 决策关联时，尝试解析决策名称
                triggerLabel = getDecisionNameByNumber(resolvedTrigger, userTask);
                if (triggerLabel == null) {
                    triggerLabel = resolvedTrigger;
                }
            }
            configDesc.append(String.format(
                    ResManager.loadKDString("触发时机设为'%1$s(%2$s)'", "SetCirculateFunction_17", "bos-wf-formplugin"),
                    triggerLabel, resolvedTrigger));
        } else {
            // 触发时机未指定时，默认设为 start（正常进入时）
            circulate.setTrigger("start");
            // An omitted trigger resets the task to start even if it was previously linked to a
            // decision.
            hasChange = true;
            if (configDesc.length() > 0) configDesc.append("，");
            configDesc.append(ResManager.loadKDString("触发时机默认设为'正常进入时(start)'",
                    "SetCirculateFunction_18", "bos-wf-formplugin"));
        }

        // 应用 suggestion（传阅意见）
        if (args.has("suggestion") && !args.get("suggestion").isNull()) {
            // Unlike showtext and trigger, a missing suggestion is not defaulted, and the task's
            // existing suggestion is kept.
            String suggestion = args.get("suggestion").asText();
            circulate.setSuggestion(suggestion);
            hasChange = true;
            if (configDesc.length() > 0) configDesc.append("，");
            configDesc.append(String.format(ResManager.loadKDString("传阅意见设为'%s'", "SetCirculateFunction_19", "bos-wf-formplugin"), suggestion));
        }

        if (hasChange) {
            // 标记需要刷新流程图
            context.setRefreshCtr(true);

            // The same message is streamed here and returned. executeDirectMode also puts it into
            // its final result, so it reaches the caller both ways.
            String message = String.format(ResManager.loadKDString("已更新%1$s节点的传阅配置：%2$s", "SetCirculateFunction_20", "bos-wf-formplugin"), nodeName, configDesc);
            // 通过 ChunkHandler 发送配置更新消息
            if (context.getChunkHandler() != null) {
                context.getChunkHandler().accept(message);
            }
            return message;
        }

        return null;
    }

    // ==================== 传阅参与人处理 ====================

    /**
     * 传阅参与人的多类型分批处理入口
     *
     * <p>收敛原则：
     * <ul>
     *   <li>全部收敛 → 直接应用，返回文字消息</li>
     *   <li>已完全收敛项 + NOT_FOUND 项 → 应用已收敛项，并附带未找到提示</li>
     *   <li>仅 NOT_FOUND → 简单文字消息（无卡片）</li>
     *   <li>AMBIGUOUS / 需补充配置 / guide 兜底 → 确认卡片</li>
     * </ul></p>
     */
    private FunctionResult executeCirculateParticipantDirectMode(String nodeId, String nodeName,
                                                                   JsonNode participantsNode,
                                                                   ExecutionContext context) {
        // Built once and passed to every strategy call in both phases and in the apply or card
        // step, so all of them see the same node and execution context.
        StrategyContext strategyCtx = StrategyContext.from(context, nodeId, nodeName);

        // 第一阶段：遍历所有参与人，调用各策略搜索
        List<ParticipantParam> paramList = parseParticipantParams(participantsNode);
        // Each participant lands in at most one of three buckets: matched (found at least once),
        // not found (a message only), or guide (just its name, for the manual-setup button).
        List<PrimaryMatchInfo> matchInfoList = new ArrayList<PrimaryMatchInfo>(8);
        List<String> notFoundMessages = new ArrayList<String>(4);
        List<String> guideParticipants = new ArrayList<String>(4);

        for (ParticipantParam param : paramList) {
            // Checked per entry inside the loop, so a bad entry aborts the step even after earlier
            // entries were searched. Entries that failed to parse were already dropped and never
            // reach this check.
            if (isEmpty(param.getType()) || isEmpty(param.getName())) {
                return FunctionResult.fail(ResManager.loadKDString(
                        "传阅参与人的type和name不能为空", "SetCirculateFunction_21", "bos-wf-formplugin"));
            }

            // An unregistered type is not an error; the participant is deferred to manual setup
            // through the guide bucket.
            ParticipantTypeStrategy strategy = strategyRegistry.getStrategy(param.getType());
            if (strategy == null) {
                log.info(String.format(ResManager.loadKDString(
                        "传阅参与人: 未注册的类型 %s，收集为guide兜底",
                        "SetCirculateFunction_31", "bos-wf-formplugin"), param.getType()));
                guideParticipants.add(param.getName());
                continue;
            }

            // A strategy can opt out of automatic search for its whole type, and its participants
            // then go to manual setup without any lookup.
            if (strategy.shouldFallbackToGuide()) {
                log.info(String.format(ResManager.loadKDString(
                        "传阅参与人类型 %s 需要回退到guide模式",
                        "SetCirculateFunction_32", "bos-wf-formplugin"), param.getType()));
                guideParticipants.add(param.getName());
                continue;
            }

            // Only the name is passed to the primary search; the type was already used to pick the
            // strategy.
            SearchResult result = strategy.searchPrimary(param.getName());
            log.info(String.format(ResManager.loadKDString(
                    "搜索传阅参与人[%1$s](%2$s) 结果: %3$s",
                    "SetCirculateFunction_33", "bos-wf-formplugin"),
                    param.getName(), param.getType(), result.getStatus()));

            // The strategy's type label makes the message say which kind of object was missing.
            // These messages are collected, not returned, so the remaining entries are still
            // processed.
            if (result.isNotFound()) {
                notFoundMessages.add(String.format(ResManager.loadKDString(
                        "未找到名称包含'%1$s'的%2$s",
                        "SetCirculateFunction_22", "bos-wf-formplugin"),
                        param.getName(), strategy.getTypeLabel()));
                continue;
            }

            matchInfoList.add(new PrimaryMatchInfo(param, strategy, result));
        }

        // 无匹配结果
        if (matchInfoList.isEmpty() && notFoundMessages.isEmpty()) {
            return executeGuideMode(nodeId, nodeName, context);
        }

        // 第二阶段：对每个匹配项调用 checkAdditionalConfig
        List<PrimaryMatchInfo> fullyResolved = new ArrayList<PrimaryMatchInfo>(8);
        List<PrimaryMatchInfo> needSelection = new ArrayList<PrimaryMatchInfo>(4);
        List<PrimaryMatchInfo> needForm = new ArrayList<PrimaryMatchInfo>(4);

        // Ambiguity is tested before the additional result, so an ambiguous match always needs
        // selection even when its extra config is complete. A result that is none of complete,
        // needs selection or needs form is placed in no bucket, so it is neither applied nor
        // shown.
        for (PrimaryMatchInfo mi : matchInfoList) {
            AdditionalConfigResult addResult = mi.getStrategy()
                    .checkAdditionalConfig(mi.getSearchResult(), mi.getParam(), strategyCtx);
            mi.setAdditionalResult(addResult);

            if (mi.getSearchResult().isAmbiguous()) {
                log.info(String.format(ResManager.loadKDString(
                        "[诊断] 传阅 AMBIGUOUS 参与人: %1$s, type=%2$s",
                        "SetCirculateFunction_34", "bos-wf-formplugin"),
                        mi.getParam().getName(), mi.getParam().getType()));
                needSelection.add(mi);
            } else if (addResult.isComplete()) {
                fullyResolved.add(mi);
            } else if (addResult.isNeedSelection()) {
                needSelection.add(mi);
            } else if (addResult.isNeedForm()) {
                needForm.add(mi);
            }
        }

        // 判断收敛路径
        boolean allResolved = needSelection.isEmpty() && needForm.isEmpty() && guideParticipants.isEmpty();

        // If every match went into no bucket, fullyResolved is empty here and the apply step
        // writes an empty participant list.
        if (allResolved && notFoundMessages.isEmpty()) {
            // ===== 路径A：全部成功 → 简单文字消息（无卡片） =====
            return applyCirculateParticipants(nodeId, nodeName, fullyResolved, strategyCtx, context);
        }

        // Reached when nothing needs the user's input but at least one name was not found.
        if (allResolved && !notFoundMessages.isEmpty()) {
            // ===== 路径B：部分/全部 NOT_FOUND，无 AMBIGUOUS/NEED_FORM → 简单文字消息（无卡片） =====
            if (fullyResolved.isEmpty()) {
                // 全部 NOT_FOUND，无应用项
                String notFoundMsg = String.format(ResManager.loadKDString(
                        "%s，请确认名称是否正确",
                        "SetCirculateFunction_23", "bos-wf-formplugin"),
                        String.join("；", notFoundMessages));
                // With nothing applied, the not-found summary is streamed and also returned as a
                // success, because the call itself completed.
                if (context.getChunkHandler() != null) {
                    context.getChunkHandler().accept(notFoundMsg);
                }
                return FunctionResult.success(notFoundMsg);
            }

            // 部分 NOT_FOUND + 部分已应用
            FunctionResult result = applyCirculateParticipants(nodeId, nodeName, fullyResolved, strategyCtx, context);
            // Entries are joined with a full-width semicolon. This note is appended only to the
            // returned message, while the apply step has already streamed its own message.
            String notFoundMsg = String.format(ResManager.loadKDString(
                    "%s，请手动设置",
                    "SetCirculateFunction_24", "bos-wf-formplugin"),
                    String.join("；", notFoundMessages));
            return FunctionResult.success(result.getMessage() + "\n" + notFoundMsg);
        }

        // ===== 路径C：有 AMBIGUOUS/NEED_FORM/GUIDE → 确认卡片 =====
        return buildCirculateSelectionCard(nodeId, nodeName, fullyResolved, needSelection, needForm,
                guideParticipants, notFoundMessages, strategyCtx, context);
    }

    /**
     * 直接应用已解析的传阅参与人列表到 BPMN 模型
     */
    private FunctionResult applyCirculateParticipants(String nodeId, String nodeName,
                                                       List<PrimaryMatchInfo> resolvedList,
                                                       StrategyContext strategyCtx,
                                                       ExecutionContext context) {
        // 获取最新 bpmnModel
        BpmnModel bpmnModel = context.getBpmnModel();
        // The model and node are fetched and checked again here instead of trusting the caller, so
        // this method holds its own preconditions.
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString(
                    "无法获取流程模型", "SetCirculateFunction_3", "bos-wf-formplugin"));
        }

        FlowElement element = bpmnModel.getFlowElement(nodeId);
        if (!(element instanceof UserTask)) {
            return FunctionResult.fail(String.format(ResManager.loadKDString(
                    "节点'%1$s'(%2$s)不是人工任务节点，不支持设置传阅", "SetCirculateFunction_4", "bos-wf-formplugin"),
                    nodeName, nodeId));
        }

        UserTask userTask = (UserTask) element;

        // 获取或创建 CirculateModel
        CirculateModel circModel = userTask.getCirculateModel();
        if (circModel == null) {
            circModel = new CirculateModel();
            userTask.setCirculateModel(circModel);
        }
        Circulate circulate = circModel.getCirculate();
        if (circulate == null) {
            circulate = new Circulate();
            circModel.setCirculate(circulate);
        }

        // 回写参与人列表
        List<ParticipantModelEntityImpl> participants = new ArrayList<ParticipantModelEntityImpl>(8);
        // A new list replaces the previous participants, so after this call the circulate
        // participants are exactly the resolved entries passed in.
        circulate.setParticipant(participants);

        StringBuilder desc = new StringBuilder();
        for (PrimaryMatchInfo info : resolvedList) {
            // Each strategy converts its match into a flat JSON map. The keys present in that map
            // decide which entity fields are filled below.
            JSONObject pData = info.getStrategy().buildParticipantData(
                    info.getSearchResult(), info.getAdditionalResult(), strategyCtx);

            ParticipantModelEntityImpl entry = new ParticipantModelEntityImpl();
            // The id is based on the current time in milliseconds and is unique within this process.
            entry.setId(generateEntryId());
            // String.valueOf turns a missing type or value into the text "null". The property
            // falls back to "participant" when the strategy omits it.
            entry.setType(String.valueOf(pData.get("type")));
            entry.setProperty(String.valueOf(pData.getOrDefault("property", "participant")));
            entry.setValue(String.valueOf(pData.get("value")));
            // When present, roleId must be numeric for the Number cast; when absent, 0L is stored.
            entry.setRoleId(pData.containsKey("roleId") ? ((Number) pData.get("roleId")).longValue() : 0L);
            // Optional fields are set only when their key exists, so the entity keeps its own
            // defaults for the rest.
            if (pData.containsKey("businessOrgField")) {
                entry.setBusinessOrgField(String.valueOf(pData.get("businessOrgField")));
            }
            if (pData.containsKey("relationType")) {
                entry.setRelationType(String.valueOf(pData.get("relationType")));
            }
            if (pData.containsKey("referenceOrg")) {
                entry.setReferenceOrg(String.valueOf(pData.get("referenceOrg")));
            }
            if (pData.containsKey("referenceOrgShowValue")) {
                entry.setReferenceOrgShowValue(String.valueOf(pData.get("referenceOrgShowValue")));
            }
            if (pData.containsKey("orgRelation")) {
                entry.setOrgRelation(String.valueOf(pData.get("orgRelation")));
            }

            participants.add(entry);

            // Descriptions are joined with 、, so two participants read like "A、B" in the success
            // message.
            if (desc.length() > 0) desc.append("、");
            desc.append(info.getStrategy().buildDescription(info.getSearchResult(), info.getAdditionalResult()));
        }

        String message = String.format(ResManager.loadKDString(
                "已成功设置%1$s节点的传阅参与人为：%2$s",
                "SetCirculateFunction_25", "bos-wf-formplugin"), nodeName, desc.toString());

        if (context.getChunkHandler() != null) {
            context.getChunkHandler().accept(message);
        }

        // Set after the list is written so the diagram refresh sees the new participants.
        context.setRefreshCtr(true);
        return FunctionResult.success(message);
    }

    /**
     * 构建传阅参与人统一确认卡片
     */
    @SuppressWarnings("unchecked")
    private FunctionResult buildCirculateSelectionCard(String nodeId, String nodeName,
                                                        List<PrimaryMatchInfo> fullyResolved,
                                                        List<PrimaryMatchInfo> needSelection,
                                                        List<PrimaryMatchInfo> needForm,
                                                        List<String> guideParticipants,
                                                        List<String> notFoundMessages,
                                                        StrategyContext strategyCtx,
                                                        ExecutionContext context) {
        // sections hold the choice widgets, actions hold the buttons, resolvedItems list matches
        // already determined, and pendingFollowUpItems list unique matches still waiting for a
        // follow-up answer.
        List<Map<String, Object>> sections = new ArrayList<Map<String, Object>>(4);
        List<Map<String, Object>> actions = new ArrayList<Map<String, Object>>(4);
        List<Map<String, Object>> resolvedItems = new ArrayList<Map<String, Object>>(8);
        List<Map<String, Object>> pendingFollowUpItems = new ArrayList<Map<String, Object>>(4);

        // 处理需要选择的匹配信息（AMBIGUOUS 和 UNIQUE 都需要额外配置的）
        for (PrimaryMatchInfo info : needSelection) {
            log.info(String.format(ResManager.loadKDString(
                    "[诊断] 传阅 buildSelectionCard 处理: type=%1$s, isAmbiguous=%2$s",
                    "SetCirculateFunction_35", "bos-wf-formplugin"),
                    info.getStrategy().getType(), String.valueOf(info.getSearchResult().isAmbiguous())));
            // An ambiguous match gets a section that lets the user pick among the candidates.
            if (info.getSearchResult().isAmbiguous()) {
                sections.add(info.getStrategy().buildAmbiguousSection(
                        info.getSearchResult(), info.getParam(), strategyCtx));
            }
            // UNIQUE + needSelection：生成后续配置 section，并记录待补充项
            if (info.getSearchResult().isUnique() && info.getAdditionalResult().isNeedSelection()) {
                // A unique match that still needs a choice gets a follow-up section. It is also
                // recorded with its followUpType, so the submission can join the answer to that
                // match.
                sections.add(info.getStrategy().buildFollowUpSection(info.getAdditionalResult()));
                Map<String, Object> pendingItem = info.getStrategy().buildResolvedItemData(info.getSearchResult());
                pendingItem.put("followUpType", info.getAdditionalResult().getFollowUpType());
                pendingFollowUpItems.add(pendingItem);
            }
            // An ambiguous match that also needs a follow-up gets both sections. It gets no
            // pending item, because no single match exists yet.
            if (info.getSearchResult().isAmbiguous() && info.getAdditionalResult().isNeedSelection()) {
                sections.add(info.getStrategy().buildFollowUpSection(info.getAdditionalResult()));
            }
            if (info.getSearchResult().isAmbiguous() && info.getAdditionalResult().isNeedForm()) {
                // Id, number and name are null because the candidate is not fixed yet; an
                // ambiguous match whose config is complete gets only its ambiguous section above.
                actions.add(CardBuilder.buildFormOpeningAction(
                        info.getAdditionalResult().getDescription(), nodeId, nodeName,
                        info.getStrategy().getType(), null, null, null));
            }
        }

        // 处理可直接应用但需展示的匹配信息
        for (PrimaryMatchInfo info : fullyResolved) {
            // In this path fully resolved matches are only listed on the card; nothing is written
            // to the model here, and they are submitted along with the confirm event.
            resolvedItems.add(info.getStrategy().buildResolvedItemData(info.getSearchResult()));
        }

        // 需要表单操作且不需要选择的项
        for (PrimaryMatchInfo info : needForm) {
            // Here the form button carries the match's id, number and name, unlike the ambiguous
            // case above.
            actions.add(CardBuilder.buildFormOpeningAction(
                    info.getAdditionalResult().getDescription(), nodeId, nodeName,
                    info.getStrategy().getType(),
                    info.getSearchResult().getId(),
                    info.getSearchResult().getNumber(),
                    info.getSearchResult().getName()));
            // Only unique matches are also listed as resolved; other search outcomes appear just
            // as a form button.
            if (info.getSearchResult().isUnique()) {
                resolvedItems.add(info.getStrategy().buildResolvedItemData(info.getSearchResult()));
            }
        }

        // Guide 兜底
        if (!guideParticipants.isEmpty()) {
            // One manual-setup button covers all guide participants, however many there are.
            actions.add(buildCirculateGuideAction(nodeId, nodeName));
        }

        // 构建卡片
        Map<String, Object> card = CardBuilder.buildSelectionCard(
                nodeId, nodeName, null, sections, actions, resolvedItems, pendingFollowUpItems, notFoundMessages);
        // Replaces whatever title buildSelectionCard set. An empty nodeName drops the node suffix.
        card.put("title", buildCirculateCardTitle(notFoundMessages, nodeName));

        // 设置传阅统一提交的事件名称
        Map<String, Object> confirmAction = (Map<String, Object>) card.get("confirmAction");
        // Gives the unified submit its own event name so the front end handles circulate
        // confirmation separately; nothing happens if the builder produced no confirmAction.
        if (confirmAction != null) {
            confirmAction.put("eventName", "confirmSetCirculate");
        }

        // 从 needSelection 的 AMBIGUOUS 项中提取已解析的 businessOrgField，
        // 写入 confirmAction.eventData.resolvedOrgData
        for (PrimaryMatchInfo info : needSelection) {
            // Only the first ambiguous item whose extra config is complete and carries resolved
            // data is used, and the break stops at it. The businessOrgField is stored as a JSON
            // string, so it is parsed to pick parseInfo, selectType and showName.
            if (info.getSearchResult().isAmbiguous()
                    && info.getAdditionalResult().isComplete()
                    && info.getAdditionalResult().getResolvedData() != null) {
                JSONObject resolvedData = info.getAdditionalResult().getResolvedData();
                String businessOrgFieldStr = resolvedData.getString("businessOrgField");
                if (businessOrgFieldStr == null) {
                    continue;
                }
                JSONObject businessOrgField = JSONObject.parseObject(businessOrgFieldStr);
                Map<String, Object> resolvedOrgData = new LinkedHashMap<String, Object>(4);
                resolvedOrgData.put("parseInfo", businessOrgField.getString("parseInfo"));
                resolvedOrgData.put("selectType", businessOrgField.getString("selectType"));
                resolvedOrgData.put("showName", businessOrgField.getString("showName"));
                // Without a confirmAction or its eventData map, the extracted data is built but
                // not attached to the card.
                if (confirmAction != null) {
                    Map<String, Object> eventData = (Map<String, Object>) confirmAction.get("eventData");
                    if (eventData != null) {
                        eventData.put("resolvedOrgData", resolvedOrgData);
                    }
                }
                break;
            }
        }

        // 诊断：打印最终卡片内容
        log.info(String.format(ResManager.loadKDString(
                "[诊断] 传阅最终卡片 sections 数量: %1$d, actions 数量: %2$d, resolvedItems 数量: %3$d",
                "SetCirculateFunction_36", "bos-wf-formplugin"),
                sections.size(), actions.size(), resolvedItems.size()));

        // 发送卡片
        CardBuilder.sendCard(card, context.getRawSender());

        // 发送未找到提示消息
        if (!notFoundMessages.isEmpty() && context.getChunkHandler() != null) {
            // Streamed after the card is sent and only when a chunk handler exists; the returned
            // message below does not repeat the not-found names.
            String notFoundMsg = String.format(ResManager.loadKDString(
                    "%s，请确认名称是否正确",
                    "SetCirculateFunction_23", "bos-wf-formplugin"),
                    String.join("；", notFoundMessages));
            context.getChunkHandler().accept(notFoundMsg);
        }

        return FunctionResult.success(ResManager.loadKDString(
                "已向用户展示传阅参与人确认卡片，等待用户选择。",
                "SetCirculateFunction_26", "bos-wf-formplugin"));
    }

    // ==================== 传阅卡片辅助方法 ====================

    /**
     * 构建传阅 Guide 按钮
     */
    private Map<String, Object> buildCirculateGuideAction(String nodeId, String nodeName) {
        // Produces a customEvent button with the same setCirculate event as the guide card,
        // carrying nodeId and nodeName so the front end opens the manual setup for this node.
        Map<String, Object> action = new LinkedHashMap<String, Object>(4);
        action.put("label", ResManager.loadKDString(
                "手动设置其他传阅参与人", "SetCirculateFunction_27", "bos-wf-formplugin"));
        action.put("actionType", "customEvent");
        action.put("eventName", "setCirculate");

        Map<String, Object> eventData = new LinkedHashMap<String, Object>(4);
        eventData.put("nodeId", nodeId);
        eventData.put("nodeName", nodeName);
        action.put("eventData", eventData);
        return action;
    }

    /**
     * 构建传阅卡片标题
     */
    private String buildCirculateCardTitle(List<String> notFoundMessages, String nodeName) {
        // Example: nodeName "部门审批" gives the prompt followed by "（节点：部门审批）".
        StringBuilder title = new StringBuilder(ResManager.loadKDString(
                "以下传阅参与人需要您确认：", "SetCirculateFunction_28", "bos-wf-formplugin"));
        if (nodeName != null && !nodeName.isEmpty()) {
            title.append(String.format(ResManager.loadKDString(
                    "（节点：%s）", "SetCirculateFunction_29", "bos-wf-formplugin"), nodeName));
        }
        return title.toString();
    }

    /**
     * 解析参与人参数列表
     */
    private List<ParticipantParam> parseParticipantParams(JsonNode participantsNode) {
        List<ParticipantParam> list = new ArrayList<ParticipantParam>(8);
        // Each element is converted on its own, so one malformed entry is logged and skipped
        // without losing the others, and the result can be shorter than the array.
        for (int i = 0; i < participantsNode.size(); i++) {
            JsonNode pNode = participantsNode.get(i);
            try {
                ParticipantParam param = OBJECT_MAPPER.treeToValue(pNode, ParticipantParam.class);
                list.add(param);
            } catch (Exception e) {
                log.error(String.format(ResManager.loadKDString(
                        "解析传阅参与人参数失败: %s", "SetCirculateFunction_30", "bos-wf-formplugin"),
                        pNode.toString()), e);
            }
        }
        return list;
    }

    /**
     * 获取字符串字段值，带默认值
     */
    private String getStringField(JsonNode node, String field, String defaultValue) {
        // A present key is read with asText, so a JSON null gives "null" and an object node gives
        // an empty string; the default is used only when the key is missing.
        return node.has(field) ? node.get(field).asText() : defaultValue;
    }

    /**
     * 判断字符串是否为空
     *
     * @param str 待检查的字符串
     * @return true-字符串为空或null，false-字符串不为空
     */
    private boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * 生成参与人条目ID
     *
     * @return 基于当前时间戳的ID
     */
    private long generateEntryId() {
        return nextTimeId();
    }

    /**
     * 解析触发时机
     * <p>
     * 支持以下格式：
     * - "进入" / "start" / "begin" -> "start"（正常进入时）
     * - "离开" / "完成" / "end" / "finish" -> "end"（离开时）
     * - 决策编号、审批类型或决策名称 -> 对应的决策编号
     * - 其他 -> 原值
     * </p>
     *
     * @param rawTrigger 用户输入的触发时机
     * @param userTask   人工任务节点
     * @return 解析后的触发时机（start / end / 决策编号）
     */
    private String resolveTrigger(String rawTrigger, UserTask userTask) {
        // A missing or empty trigger counts as start, the same default applyCirculateConfig uses
        // when the key is absent.
        if (rawTrigger == null || rawTrigger.isEmpty()) {
            return "start";
        }

        // English keywords and audit types are compared against the trimmed lower-case form, so "
        // Begin " gives start. The localized keywords and decision names are compared against the
        // raw text.
        String lower = rawTrigger.toLowerCase().trim();

        // 开始/进入类关键词
        if ("start".equals(lower) || "begin".equals(lower)
                || ResManager.loadKDString("进入", "SetCirculateFunction_37", "bos-wf-formplugin").equals(rawTrigger)) {
            return "start";
        }

        // 结束/离开类关键词
        if ("end".equals(lower) || "finish".equals(lower)
                || ResManager.loadKDString("离开", "SetCirculateFunction_38", "bos-wf-formplugin").equals(rawTrigger)
                || ResManager.loadKDString("完成", "SetCirculateFunction_39", "bos-wf-formplugin").equals(rawTrigger)) {
            return "end";
        }

        // 尝试匹配决策名称或编号
        List<DecisionOption> decisionOptions = userTask.getDecisionOptions();
        if (decisionOptions != null && !decisionOptions.isEmpty()) {
            // 编号匹配（忽略大小写）
            for (DecisionOption option : decisionOptions) {
                // The returned value is the option's own number, so "APPROVE" against an option
                // numbered "approve" stores "approve".
                if (rawTrigger.equalsIgnoreCase(option.getNumber())) {
                    return option.getNumber();
                }
            }
            // 审批类型匹配
            for (DecisionOption option : decisionOptions) {
                if (option.getAuditType() != null && lower.equals(option.getAuditType().toLowerCase())) {
                    return option.getNumber();
                }
            }
            // 名称精确匹配
            for (DecisionOption option : decisionOptions) {
                // Name matching is exact and case-sensitive, with no trimming.
                if (option.getName() != null && rawTrigger.equals(option.getName())) {
                    return option.getNumber();
                }
            }
        }

        // 无法解析，直接返回原值
        return rawTrigger;
    }

    /**
     * 根据决策编号获取决策名称
     *
     * @param number   决策编号
     * @param userTask 人工任务节点
     * @return 决策名称，未找到返回null
     */
    private String getDecisionNameByNumber(String number, UserTask userTask) {
        // number is never null here, because resolveTrigger returns a non-null value on every
        // path. The first option with an equal number supplies the name, and a null name makes the
        // caller show the number instead.
        List<DecisionOption> decisionOptions = userTask.getDecisionOptions();
        if (decisionOptions != null) {
            for (DecisionOption option : decisionOptions) {
                if (number.equals(option.getNumber())) {
                    return option.getName();
                }
            }
        }
        return null;
    }
}
