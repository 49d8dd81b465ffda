/*
 * Exposes a callable function, setAutoCoordinate, that configures automatic co-handling on one
 * user task of the BPMN model held by the ExecutionContext. execute checks the node id and node
 * type, then branches on mode. In guide mode it sends a card whose action fires the
 * setAutoCoordinate event. In direct mode it writes the switch, field-modify flag, show text and
 * suggestion into the task and its AutoCoordinateModel, then resolves any participants. Each
 * participant passes through a ParticipantTypeStrategy from a shared registry: search,
 * additional-config check, then either a direct write into AutoCoordinate or a confirmation card
 * whose confirm action fires confirmSetAutoCoordinate. Each write to the model sets the context
 * refresh flag, and result text goes to the optional chunk handler as well as into the returned
 * FunctionResult.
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
import kd.bos.workflow.bpmn.model.AutoCoordinate;
import kd.bos.workflow.bpmn.model.AutoCoordinateModel;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;

/**
 * 设置单个流程节点的自动协办配置函数。
 * <p>
 * 专注于设置节点的自动协办配置（协办开关、自动协办放开字段修改权限、
 * 显示文字、协办意见）和协办参与人。
 * <p>
 * 支持两种模式：
 * <ul>
 *   <li>guide模式：展示引导卡片，用户通过页面操作完成设置</li>
 *   <li>direct模式：LLM直接设置配置和/或卡片引导选择协办参与人</li>
 * </ul>
 */
public class SetAutoCoordinateFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(SetAutoCoordinateFunction.class);
    /**
     * One registry instance serves every call; a strategy is looked up in it by the participant's
     * type string, and a null lookup sends that participant to the guide path.
     */
    private static final ParticipantTypeStrategyRegistry strategyRegistry = ParticipantTypeStrategyRegistry.getInstance();

    /**
     * Declares the arguments only for schema generation through the annotations; execute never
     * binds to this class and reads the raw JsonNode instead. showtext and suggestion are marked
     * required here, yet applyAutoCoordinateConfig fills defaults when they are absent.
     */
    public static class Params {
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeId)
        private String nodeId;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeName)
        private String nodeName;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetAutoCoordinateFunction_mode)
        private String mode;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAutoCoordinateFunction_allowCoordinate)
        private Boolean allowCoordinate;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAutoCoordinateFunction_autoCoordianteFieldModify)
        private Boolean autoCoordianteFieldModify;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetAutoCoordinateFunction_showtext)
        private String showtext;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetAutoCoordinateFunction_suggestion)
        private String suggestion;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAutoCoordinateFunction_participants)
        private List<ParticipantParam> participants;
    }

    /**
     * 初步匹配的信息，包含搜索结果和对应的策略。
     */
    private static class PrimaryMatchInfo {
        private final ParticipantParam param;
        private final ParticipantTypeStrategy strategy;
        private final SearchResult searchResult;
        /**
         * Stays null until Phase 3 of executeAutoCoordinateParticipantDirectMode stores the
         * strategy's checkAdditionalConfig result; the card builder and
         * applyAutoCoordinateParticipants read it afterwards.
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
    public String getName() {
        // The same string is used as the event name of the guide card's action and of
        // buildAutoCoordinateGuideAction.
        return "setAutoCoordinate";
    }

    @Override
    public String getDescription() {
        // This localized text is what the model reads to choose a mode and fill arguments; the
        // defaults it states for showtext and suggestion match the ones applyAutoCoordinateConfig
        // writes when those fields are missing.
        return ResManager.loadKDString("设置或修改节点的自动协办信息（包括协办开关、显示文字、协办意见、协办参与人）。支持两种模式：1) guide模式：当用户只说了'设置协办'但未描述具体信息时，展示引导卡片让用户通过页面操作设置；2) direct模式：当用户明确描述了协办配置时，直接设置。协办参与人支持的类型与设置参与人一致：person(人员)、role(工作流角色,可指定所属组织)、position(岗位)、org_relation(组织关系,如某组织的负责人/直属员工/全部员工)、person_relation(人员关系,如上级/下属)。显示文字(showtext)为必填项，用于自定义协办的标题或说明信息；若用户未指定，需推测默认值（如'协办：{节点名称}'）。协办意见(suggestion)为必填项，是协办处理人查看待办时显示的附言说明；若用户未指定，需推测默认值（如'请协办处理'）。允许协办(allowCoordinate)为节点层级开关，用户提及协办时需设为true。【支持并行调用】本函数操作独立的 BPMN 属性（AutoCoordinateModel），可与修改节点其他维度配置的函数在同一轮并行调用。", "SetAutoCoordinateFunction_1", "bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema is derived from the annotated fields of Params, so adding an argument means
        // adding a field there as well as reading it from the JSON in execute.
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    @Override
    public boolean shouldInterrupt() {
        // Answers true for every call, whatever the mode or outcome.
        return true;
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        JsonNode args = parseArguments(arguments);

        // 1. 获取参数
        String nodeId = getStringField(args, "nodeId", "");
        // Missing keys fall back to the given defaults; a key present with JSON null becomes the
        // text "null" through Jackson's asText, not the default.
        String nodeName = getStringField(args, "nodeName", "");
        // An absent mode means guide; a present but unknown value is not defaulted and reaches the
        // failure branch below.
        String mode = getStringField(args, "mode", "guide");

        // Only an absent or empty nodeId stops here; nodeName may be empty and is used as given in
        // every later message.
        if (nodeId.isEmpty()) {
            return FunctionResult.fail(ResManager.loadKDString("节点ID不能为空", "SetAutoCoordinateFunction_2", "bos-wf-formplugin"));
        }

        // 2. 验证节点
        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString("无法获取流程模型", "SetAutoCoordinateFunction_3", "bos-wf-formplugin"));
        }
        FlowElement element = bpmnModel.getFlowElement(nodeId);
        // instanceof is false for null, so both an unknown id and a non-user-task element get this
        // message before any change is made.
        if (!(element instanceof UserTask)) {
            return FunctionResult.fail(String.format(ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置自动协办", "SetAutoCoordinateFunction_4", "bos-wf-formplugin"), nodeName, nodeId));
        }

        // 3. 按模式分发
        if ("guide".equals(mode)) {
            return executeGuideMode(nodeId, nodeName, context);
        } else if ("direct".equals(mode)) {
            return executeDirectMode(nodeId, nodeName, args, context);
        } else {
            // Matching is exact and case-sensitive, so for example Direct or GUIDE fails here.
            return FunctionResult.fail(String.format(ResManager.loadKDString("不支持的模式: %s，可选值: guide / direct", "SetAutoCoordinateFunction_5", "bos-wf-formplugin"), mode));
        }
    }

    /**
     * guide模式 - 向用户展示自动协办设置引导卡片。
     * <p>
     * 卡片包含"设置自动协办"按钮，点击后触发 setAutoCoordinate 事件。
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称
     * @param context  执行上下文
     * @return 函数执行结果
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        // 使用 CardBuilder 构建基础引导卡片
        Map<String, Object> card = CardBuilder.buildGuideCard(nodeId, nodeName, null);

        // 覆盖标题和 Action 语义，让卡片展示"设置自动协办"这个意图
        card.put("title", ResManager.loadKDString("设置自动协办", "SetAutoCoordinateFunction_6", "bos-wf-formplugin"));
        // Only the first action is relabelled and rerouted to the setAutoCoordinate event; if the
        // card has no actions list, or it is empty, only the title changes.
        List<Map<String, Object>> actions = (List<Map<String, Object>>) card.get("actions");
        if (actions != null && !actions.isEmpty()) {
            Map<String, Object> action = actions.get(0);
            action.put("label", ResManager.loadKDString("设置自动协办", "SetAutoCoordinateFunction_6", "bos-wf-formplugin"));
            action.put("eventName", "setAutoCoordinate");
        }

        // 发送卡片
        CardBuilder.sendCard(card, context.getRawSender());

        // The returned text reports that the card was shown; no model field is touched in this
        // mode and the refresh flag is not set.
        return FunctionResult.success(String.format(ResManager.loadKDString("已向用户展示自动协办设置引导卡片，等待用户操作。节点：%s", "SetAutoCoordinateFunction_7", "bos-wf-formplugin"), nodeName));
    }

    /**
     * direct模式 - LLM直接设置自动协办配置。
     * <p>
     * 可以同时处理自动协办配置（协办开关、字段修改权限、显示文字、协办意见）
     * 和协办参与人（校验通过的直接设置，未通过的展示卡片引导选择）。
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称
     * @param args     LLM传入的参数
     * @param context  执行上下文
     * @return 函数执行结果
     */
    private FunctionResult executeDirectMode(String nodeId, String nodeName, JsonNode args, ExecutionContext context) {
        // Config is applied first and participants second, so the result text lists config changes
        // before the participant line, separated by a newline.
        StringBuilder resultMessage = new StringBuilder();

        // 1. 处理自动协办配置（协办开关、字段修改权限、显示文字、协办意见）
        String configMsg = applyAutoCoordinateConfig(nodeId, nodeName, args, context);
        // The config step always writes the four settings, using defaults for missing ones, before
        // participants are looked at.
        if (configMsg != null && !configMsg.isEmpty()) {
            resultMessage.append(configMsg);
        }

        // 2. 处理协办参与人（如果有）
        JsonNode participantsNode = args.get("participants");
        // Participants are processed only for a non-empty JSON array; an empty array, an object or
        // a null leaves the node's participant list untouched.
        if (participantsNode != null && participantsNode.isArray() && participantsNode.size() > 0) {
            FunctionResult participantResult = executeAutoCoordinateParticipantDirectMode(nodeId, nodeName, participantsNode, context);
            // The failure is returned as is, but the config written by applyAutoCoordinateConfig
            // stays in the model and the refresh flag stays set.
            if (!participantResult.isSuccess()) {
                return participantResult;
            }
            if (resultMessage.length() > 0) {
                resultMessage.append("\n");
            }
            resultMessage.append(participantResult.getMessage());
        }

        // Falls back to the guide card when neither step contributed any text.
        if (resultMessage.length() == 0) {
            // 没有任何有效配置，降级到guide模式
            return executeGuideMode(nodeId, nodeName, context);
        }

        return FunctionResult.success(resultMessage.toString());
    }

    /**
     * 应用自动协办配置。
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称
     * @param args     LLM传入的参数
     * @param context  执行上下文
     * @return 设置结果描述
     */
    private String applyAutoCoordinateConfig(String nodeId, String nodeName, JsonNode args, ExecutionContext context) {
        BpmnModel bpmnModel = context.getBpmnModel();
        // The cast holds because execute has already checked that this id maps to a UserTask in
        // the same model.
        UserTask userTask = (UserTask) bpmnModel.getFlowElement(nodeId);

        // 获取或创建 AutoCoordinateModel
        AutoCoordinateModel coordModel = userTask.getAutoCoordinateModel();
        // Get-or-create, so an existing model keeps its other contents and only the fields set
        // below are overwritten.
        if (coordModel == null) {
            coordModel = new AutoCoordinateModel();
            userTask.setAutoCoordinateModel(coordModel);
        }

        AutoCoordinate autoCoordinate = coordModel.getAutoCoordinate();
        if (autoCoordinate == null) {
            autoCoordinate = new AutoCoordinate();
            coordModel.setAutoCoordinate(autoCoordinate);
        }

        // Tracks whether any field changed; every branch below writes a value and sets it.
        boolean hasChange = false;
        StringBuilder configDesc = new StringBuilder();

        // 协办开关（UserTask.allowCoordinate）
        if (args.has("allowCoordinate") && !args.get("allowCoordinate").isNull()) {
            // The switch lives on the UserTask itself, not on AutoCoordinateModel; when the key is
            // missing or null the else branch turns it on.
            boolean allowCoordinate = args.get("allowCoordinate").asBoolean();
            userTask.setAllowCoordinate(allowCoordinate);
            hasChange = true;
            if (configDesc.length() > 0) configDesc.append("，");
            configDesc.append(ResManager.loadKDString("允许协办", "SetAutoCoordinateFunction_8", "bos-wf-formplugin"))
                       .append(allowCoordinate ? ResManager.loadKDString("已开启", "SetAutoCoordinateFunction_9", "bos-wf-formplugin") : ResManager.loadKDString("已关闭", "SetAutoCoordinateFunction_10", "bos-wf-formplugin"));
        } else {
            // 用户提及协办但未指定开关，默认开启
            userTask.setAllowCoordinate(true);
            hasChange = true;
            if (configDesc.length() > 0) configDesc.append("，");
            configDesc.append(ResManager.loadKDString("允许协办默认已开启", "SetAutoCoordinateFunction_11", "bos-wf-formplugin"));
        }

        // 自动协办放开字段修改权限（AutoCoordinateModel.autoCoordianteFieldModify）
        if (args.has("autoCoordianteFieldModify") && !args.get("autoCoordianteFieldModify").isNull()) {
            // Missing or null also means on, so this flag can only be turned off by an explicit
            // false.
            boolean autoCoordianteFieldModify = args.get("autoCoordianteFieldModify").asBoolean();
            coordModel.setAutoCoordianteFieldModify(autoCoordianteFieldModify);
            hasChange = true;
            if (configDesc.length() > 0) configDesc.append("，");
            configDesc.append(ResManager.loadKDString("协办处理人修改字段", "SetAutoCoordinateFunction_12", "bos-wf-formplugin"))
                       .append(autoCoordianteFieldModify ? ResManager.loadKDString("已开启", "SetAutoCoordinateFunction_9", "bos-wf-formplugin") : ResManager.loadKDString("已关闭", "SetAutoCoordinateFunction_10", "bos-wf-formplugin"));
        } else {
            // 用户提及协办但未指定开关，默认开启
            coordModel.setAutoCoordianteFieldModify(true);
            hasChange = true;
            if (configDesc.length() > 0) configDesc.append("，");
            configDesc.append(ResManager.loadKDString("协办处理人修改字段默认已开启", "SetAutoCoordinateFunction_13", "bos-wf-formplugin"));
        }

        // 显示文字（必填；用户未指定时推测默认值）
        if (args.has("showtext") && !args.get("showtext").isNull()) {
            // Any present non-null value is taken through asText, so a number such as 5 becomes
            // the text "5"; it is wrapped in a LocaleString.
            String showtext = args.get("showtext").asText();
            autoCoordinate.setShowtext(new LocaleString(showtext));
            hasChange = true;
            if (configDesc.length() > 0) configDesc.append("，");
            configDesc.append(String.format(ResManager.loadKDString("显示文字设为'%s'", "SetAutoCoordinateFunction_14", "bos-wf-formplugin"), showtext));
        } else {
            // 未指定，默认显示文字 = "协办：{当前节点名称}"
            String defaultShowtext = String.format(ResManager.loadKDString("协办：%s", "SetAutoCoordinateFunction_15", "bos-wf-formplugin"), (nodeName != null && !nodeName.isEmpty()) ? nodeName : ResManager.loadKDString("流程节点", "SetAutoCoordinateFunction_16", "bos-wf-formplugin"));
            autoCoordinate.setShowtext(new LocaleString(defaultShowtext));
            hasChange = true;
            if (configDesc.length() > 0) configDesc.append("，");
            configDesc.append(String.format(ResManager.loadKDString("显示文字默认设为'%s'", "SetAutoCoordinateFunction_17", "bos-wf-formplugin"), defaultShowtext));
        }

        // 协办意见（必填；用户未指定时推测默认值）
        if (args.has("suggestion") && !args.get("suggestion").isNull()) {
            // Stored as plain text, unlike showtext, which is wrapped in a LocaleString.
            String suggestion = args.get("suggestion").asText();
            autoCoordinate.setSuggestion(suggestion);
            hasChange = true;
            if (configDesc.length() > 0) configDesc.append("，");
            configDesc.append(String.format(ResManager.loadKDString("协办意见设为'%s'", "SetAutoCoordinateFunction_18", "bos-wf-formplugin"), suggestion));
        } else {
            // 未指定，默认协办意见 = "请协办处理"
            String defaultSuggestion = ResManager.loadKDString("请协办处理", "SetAutoCoordinateFunction_19", "bos-wf-formplugin");
            // The default is the localized 请协办处理 text, independent of the node.
            autoCoordinate.setSuggestion(defaultSuggestion);
            hasChange = true;
            if (configDesc.length() > 0) configDesc.append("，");
            configDesc.append(String.format(ResManager.loadKDString("协办意见默认设为'%s'", "SetAutoCoordinateFunction_20", "bos-wf-formplugin"), defaultSuggestion));
        }

        // Setting the refresh flag and pushing the message happen only together with a returned
        // message; null is returned only when nothing was written.
        if (hasChange) {
            // 模型已修改，标记需要刷新
            context.setRefreshCtr(true);
            // The parts are joined with full-width commas, e.g. with no arguments the text lists
            // all four defaults in the order switch, field modify, show text, suggestion.
            String message = String.format(ResManager.loadKDString("已更新%1$s节点的自动协办配置：%2$s", "SetAutoCoordinateFunction_21", "bos-wf-formplugin"), nodeName, configDesc);
            // 通过 chunkHandler 推送变更确认信息
            if (context.getChunkHandler() != null) {
                // The chunk handler is optional; the same text is also returned so the caller can
                // add it to the FunctionResult.
                context.getChunkHandler().accept(message);
            }
            return message;
        }

        return null;
    }

    /**
     * 处理协办参与人的direct模式。
     * <p>
     * 通过策略模式（ParticipantTypeStrategy）统一处理所有类型的协办参与人：
     * <ul>
     *   <li>Phase 1 - 策略分发：按类型分发，shouldFallbackToGuide 时收集为 guide 兜底</li>
     *   <li>Phase 2 - 初步搜索：调用 searchPrimary 查找参与人</li>
     *   <li>Phase 3 - 附加配置：对有结果的参与人调用 checkAdditionalConfig</li>
     *   <li>Phase 4 - 卡片构建：按需构建 section / action 并发送</li>
     *   <li>Phase 5 - 保存逻辑：全部可写时写入 autoCoordinate，否则展示确认卡片</li>
     * </ul>
     */
    private FunctionResult executeAutoCoordinateParticipantDirectMode(String nodeId, String nodeName,
            JsonNode participantsNode, ExecutionContext context) {
        // One StrategyContext is built per call and shared by every strategy call below, so each
        // participant sees the same node and execution context.
        StrategyContext strategyCtx = StrategyContext.from(context, nodeId, nodeName);

        // 解析参与人参数列表
        List<ParticipantParam> paramList = parseParticipantParams(participantsNode);

        // Phase 1: 按策略分发，收集初步匹配信息
        List<PrimaryMatchInfo> matchInfoList = new ArrayList<>(8);
        // Names that could not be found; these do not block writing the other participants.
        List<String> notFoundMessages = new ArrayList<>(4);
        // Names of participants that must be set by hand: unregistered types and types whose
        // strategy asks for the guide path.
        List<String> guideParticipants = new ArrayList<>(4);

        for (ParticipantParam param : paramList) {
            // The first entry missing type or name fails the whole participant step before any
            // participant is written.
            if (isEmpty(param.getType()) || isEmpty(param.getName())) {
                return FunctionResult.fail(ResManager.loadKDString("协办参与人的type和name不能为空", "SetAutoCoordinateFunction_22", "bos-wf-formplugin"));
            }
            ParticipantTypeStrategy strategy = strategyRegistry.getStrategy(param.getType());
            // An unknown type is not an error; the name is kept so the card can offer a
            // manual-setting button for it.
            if (strategy == null) {
                // 未注册的类型，兜底收集为 guide
                log.info("协办参与人: 未注册的类型 " + param.getType() + "，收集为guide兜底");
                guideParticipants.add(param.getName());
                continue;
            }
            // shouldFallbackToGuide 检查
            if (strategy.shouldFallbackToGuide()) {
                // The strategy decides this without searching, so no search is made for such
                // entries.
                log.info("协办参与人类型 " + param.getType() + " 需要回退到guide模式");
                guideParticipants.add(param.getName());
                continue;
            }
            SearchResult result = strategy.searchPrimary(param.getName());
            log.info("搜索协办参与人[" + param.getName() + "](" + param.getType() + ") 结果: " + result.getStatus());
            // A NOT_FOUND result is turned into a message and dropped from further processing;
            // every other status continues to Phase 3.
            if (result.isNotFound()) {
                notFoundMessages.add(String.format(ResManager.loadKDString("未找到名称包含'%1$s'的%2$s", "SetAutoCoordinateFunction_23", "bos-wf-formplugin"), param.getName(), strategy.getTypeLabel()));
                continue;
            }
            // Entries are kept in input order, which later sets the order of written participants
            // and card items.
            matchInfoList.add(new PrimaryMatchInfo(param, strategy, result));
        }

        // 如果没有任何需要处理的参与人（全部兜底到guide 且 无NOT_FOUND），降级到guide模式
        if (matchInfoList.isEmpty() && notFoundMessages.isEmpty()) {
            // Reached when every entry went to the guide path, or when parsing left no entries at
            // all.
            return executeGuideMode(nodeId, nodeName, context);
        }

        // Phase 3: 对有结果的参与人调用 checkAdditionalConfig，按结果分类
        List<PrimaryMatchInfo> fullyResolved = new ArrayList<>(8);
        // Gets ambiguous matches and matches whose additional config needs a user choice.
        List<PrimaryMatchInfo> needSelection = new ArrayList<>(4);
        // Gets matches that need a form opened to finish their setup.
        List<PrimaryMatchInfo> needForm = new ArrayList<>(4);

        for (PrimaryMatchInfo matchInfo : matchInfoList) {
            // The check runs for every match, including ambiguous ones, so the card builder can
            // read its result for each of them.
            AdditionalConfigResult addResult = matchInfo.getStrategy().checkAdditionalConfig(
                    matchInfo.getSearchResult(), matchInfo.getParam(), strategyCtx);
            matchInfo.setAdditionalResult(addResult);

            // 先检查 AMBIGUOUS（消歧优先）：同名候选需要用户选择，不能进入静默设置通道
            if (matchInfo.getSearchResult().isAmbiguous()) {
                // Ambiguity wins over the additional result: an ambiguous match goes to
                // needSelection even when its additional config is complete, so it is never
                // written silently.
                log.info("[诊断] 协办 AMBIGUOUS 参与人: " + matchInfo.getParam().getName()
                        + ", type=" + matchInfo.getParam().getType());
                needSelection.add(matchInfo);
            } else if (addResult.isComplete()) {
                fullyResolved.add(matchInfo);
            } else if (addResult.isNeedSelection()) {
                needSelection.add(matchInfo);
            } else if (addResult.isNeedForm()) {
                // A result that is none of complete, need-selection or need-form lands in no list
                // and is neither written nor shown on the card.
                needForm.add(matchInfo);
            }
        }

        // Phase 5: 保存逻辑判断
        boolean allResolved = needSelection.isEmpty() && needForm.isEmpty() && guideParticipants.isEmpty();

        // Example: person A unique and complete plus role B not found gives fullyResolved [A] and
        // one NOT_FOUND message, so case 5-B below writes A and adds the hint; any pending
        // selection, form or guide name instead leads to the confirmation card.
        if (allResolved && notFoundMessages.isEmpty()) {
            // 5-A: 全部可写
            return applyAutoCoordinateParticipants(nodeId, nodeName, fullyResolved, strategyCtx, context);
        }

        // Here no entry needs user action, but some names were not found.
        if (allResolved && !notFoundMessages.isEmpty()) {
            // 5-B: 部分可写 + 部分未找到（NOT_FOUND 不阻塞）
            if (fullyResolved.isEmpty()) {
                // 全部为 NOT_FOUND，无可写入的参与人，返回提示信息（不发确认卡片）
                String notFoundMsg = String.format(ResManager.loadKDString("%s，请确认名称是否正确", "SetAutoCoordinateFunction_24", "bos-wf-formplugin"), String.join("；", notFoundMessages));
                // With nothing to write, no card is sent and the model is left as it was; the hint
                // still counts as a success.
                if (context.getChunkHandler() != null) {
                    context.getChunkHandler().accept(notFoundMsg);
                }
                return FunctionResult.success(notFoundMsg);
            }
            // Only the resolved participants are written; NOT_FOUND names are left out of the
            // node's list.
            FunctionResult result = applyAutoCoordinateParticipants(nodeId, nodeName, fullyResolved, strategyCtx, context);
            // This hint differs from the all-not-found one: it asks the user to set the missing
            // ones by hand.
            String notFoundMsg = String.format(ResManager.loadKDString("%s，请手动设置", "SetAutoCoordinateFunction_25", "bos-wf-formplugin"), String.join("；", notFoundMessages));
            // The write result's message is used even if it failed, and the combined text is
            // returned as success.
            return FunctionResult.success(result.getMessage() + "\n" + notFoundMsg);
        }

        // 5-C: 有待确认项，构建确认卡片
        return buildAutoCoordinateSelectionCard(nodeId, nodeName, fullyResolved, needSelection, needForm,
                guideParticipants, notFoundMessages, strategyCtx, context);
    }

    /**
     * 将所有参与人写入 autoCoordinate.participant。
     */
    private FunctionResult applyAutoCoordinateParticipants(String nodeId, String nodeName,
            List<PrimaryMatchInfo> resolvedList, StrategyContext strategyCtx, ExecutionContext context) {
        // The model and node are checked again because this method builds its own lookup rather
        // than taking the UserTask from the caller.
        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString("无法获取流程模型", "SetAutoCoordinateFunction_3", "bos-wf-formplugin"));
        }
        FlowElement element = bpmnModel.getFlowElement(nodeId);
        if (!(element instanceof UserTask)) {
            return FunctionResult.fail(String.format(ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置自动协办", "SetAutoCoordinateFunction_4", "bos-wf-formplugin"), nodeName, nodeId));
        }

        // Get-or-create as in applyAutoCoordinateConfig, so the config written earlier in the same
        // call is kept.
        UserTask userTask = (UserTask) element;

        // 获取或创建 AutoCoordinateModel
        AutoCoordinateModel coordModel = userTask.getAutoCoordinateModel();
        if (coordModel == null) {
            coordModel = new AutoCoordinateModel();
            userTask.setAutoCoordinateModel(coordModel);
        }

        AutoCoordinate autoCoordinate = coordModel.getAutoCoordinate();
        if (autoCoordinate == null) {
            autoCoordinate = new AutoCoordinate();
            coordModel.setAutoCoordinate(autoCoordinate);
        }

        // 构建参与人条目列表
        List<ParticipantModelEntityImpl> participants = new ArrayList<ParticipantModelEntityImpl>(8);
        // A new list replaces whatever participants the node had, so this write is a full replace,
        // not a merge.
        autoCoordinate.setParticipant(participants);

        StringBuilder desc = new StringBuilder();
        for (PrimaryMatchInfo info : resolvedList) {
            // Each strategy maps its search and additional results into a flat JSON object whose
            // keys are copied into the entry below.
            JSONObject pData = info.getStrategy().buildParticipantData(
                    info.getSearchResult(), info.getAdditionalResult(), strategyCtx);
            // Each entry gets its own id from generateEntryId.
            ParticipantModelEntityImpl entry = new ParticipantModelEntityImpl();
            // 生成条目ID
            entry.setId(generateEntryId());
            // 设置类型和属性
            entry.setType(String.valueOf(pData.get("type")));
            // property defaults to participant when the strategy leaves it out; type and value are
            // always read and turned into text.
            entry.setProperty(String.valueOf(pData.getOrDefault("property", "participant")));
            // 设置参与人值
            entry.setValue(String.valueOf(pData.get("value")));
            // A present roleId must be numeric and is stored as a long; when absent, 0 is used.
            entry.setRoleId(pData.containsKey("roleId") ? ((Number) pData.get("roleId")).longValue() : 0L);
            // 设置可选的组织字段和关系信息
            if (pData.containsKey("businessOrgField")) {
                // The optional keys are copied only when present, so entries from strategies that
                // do not supply them keep the entity's own defaults.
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

            if (desc.length() > 0) desc.append("、");
            // Descriptions are joined with 、 in resolvedList order, e.g. two participants give
            // "desc1、desc2".
            desc.append(info.getStrategy().buildDescription(info.getSearchResult(), info.getAdditionalResult()));
        }

        // 通过 chunkHandler 推送变更确认信息
        String message = String.format(ResManager.loadKDString("已成功设置%1$s节点的协办参与人为：%2$s", "SetAutoCoordinateFunction_26", "bos-wf-formplugin"), nodeName, desc.toString());
        // The message is pushed before the refresh flag is set; both happen only after every entry
        // has been built.
        if (context.getChunkHandler() != null) {
            context.getChunkHandler().accept(message);
        }

        // 模型已修改，标记需要刷新
        context.setRefreshCtr(true);

        return FunctionResult.success(message);
    }

    /**
     * 构建协办参与人确认卡片。
     * <ul>
     *   <li>需要消歧/跟进选择的 → 卡片展示选择区域或"设置"按钮</li>
     *   <li>已完整解析的 → 卡片展示为"已找到"确认信息</li>
     *   <li>未找到的 → 通过 notFoundMessages 文字提示</li>
     * </ul>
     */
    private FunctionResult buildAutoCoordinateSelectionCard(String nodeId, String nodeName,
            List<PrimaryMatchInfo> fullyResolved, List<PrimaryMatchInfo> needSelection,
            List<PrimaryMatchInfo> needForm, List<String> guideParticipants,
            List<String> notFoundMessages, StrategyContext strategyCtx, ExecutionContext context) {

        // Selection areas for ambiguous matches and follow-up choices.
        List<Map<String, Object>> sections = new ArrayList<>(4);
        // Buttons: form openers and the manual-setting guide action.
        List<Map<String, Object>> actions = new ArrayList<>(4);
        // Items shown as already found.
        List<Map<String, Object>> resolvedItems = new ArrayList<>(8);
        // Uniquely found items still waiting for a follow-up choice, each tagged with its
        // followUpType.
        List<Map<String, Object>> pendingFollowUpItems = new ArrayList<>(4);

        // 1. 需要选择的参与人 → 构建选择区域或操作按钮
        for (PrimaryMatchInfo info : needSelection) {
            AdditionalConfigResult additionalRes = info.getAdditionalResult();
            log.info("[诊断] 协办 buildSelectionCard 处理: type=" + info.getStrategy().getType()
                    + ", isAmbiguous=" + info.getSearchResult().isAmbiguous());
            // Each ambiguous match gets its candidate-choice section first; the checks below can
            // add more for the same match.
            if (info.getSearchResult().isAmbiguous()) {
                // AMBIGUOUS → 构建消歧选择区域
                sections.add(info.getStrategy().buildAmbiguousSection(
                        info.getSearchResult(), info.getParam(), strategyCtx));
            }
            // A unique match that needs a follow-up choice shows the follow-up section and is
            // listed as pending, not as resolved.
            if (info.getSearchResult().isUnique() && additionalRes.isNeedSelection()) {
                // UNIQUE + NEED_SELECTION → 构建跟进选择区域（如组织关系类型选择）
                sections.add(info.getStrategy().buildFollowUpSection(additionalRes));
                // 同时在已找到区展示主对象的名称（如"张三"）
                Map<String, Object> pendingItem = info.getStrategy().buildResolvedItemData(info.getSearchResult());
                pendingItem.put("followUpType", additionalRes.getFollowUpType());
                pendingFollowUpItems.add(pendingItem);
            }
            // For an ambiguous match that also needs a follow-up choice, both sections are shown,
            // the candidate choice first.
            if (info.getSearchResult().isAmbiguous() && additionalRes.isNeedSelection()) {
                // AMBIGUOUS + NEED_SELECTION → 消歧后还需选跟进类型（复合场景：两个区域都展示）
                sections.add(info.getStrategy().buildFollowUpSection(additionalRes));
            }
            // With no single match chosen yet, the form button is built without id, number or
            // name.
            if (info.getSearchResult().isAmbiguous() && additionalRes.isNeedForm()) {
                // AMBIGUOUS + NEED_FORM → 构建"设置"按钮
                actions.add(CardBuilder.buildFormOpeningAction(
                        additionalRes.getDescription(), nodeId, nodeName,
                        info.getStrategy().getType(), null, null, null));
            }
        }

        // 2. 已找到的搜索结果 → 展示在卡片上
        for (PrimaryMatchInfo info : fullyResolved) {
            // Fully resolved matches are only displayed here; none of them is written to the model
            // on this path.
            resolvedItems.add(info.getStrategy().buildResolvedItemData(info.getSearchResult()));
        }
        // Matches needing a form get a button carrying the search result's id, number and name so
        // the form can open on that object.
        for (PrimaryMatchInfo info : needForm) {
            // 一律展示"设置"按钮
            actions.add(CardBuilder.buildFormOpeningAction(
                    info.getAdditionalResult().getDescription(),
                    nodeId, nodeName, info.getStrategy().getType(),
                    info.getSearchResult().getId(),
                    info.getSearchResult().getNumber(),
                    info.getSearchResult().getName()));
            // 同时在已找到区展示主对象的名称（如"张三"）
            if (info.getSearchResult().isUnique()) {
                // Only a unique match is also listed as found; an ambiguous one shows just its
                // button.
                resolvedItems.add(info.getStrategy().buildResolvedItemData(info.getSearchResult()));
            }
        }

        // 3. 需手动设置的参与人 → 添加引导按钮
        if (!guideParticipants.isEmpty()) {
            // A single button covers all guide names, however many there are.
            actions.add(buildAutoCoordinateGuideAction(nodeId, nodeName));
        }

        // 4. 构建卡片
        Map<String, Object> card = CardBuilder.buildSelectionCard(
                nodeId, nodeName, null, sections, actions, resolvedItems, pendingFollowUpItems, notFoundMessages);
        // 覆盖标题
        card.put("title", buildAutoCoordinateCardTitle(notFoundMessages, nodeName));

        // 覆盖确认按钮事件名为 confirmSetAutoCoordinate
        Map<String, Object> confirmAction = (Map<String, Object>) card.get("confirmAction");
        // The confirm event is renamed so the reply is handled as a co-handling confirmation and
        // not as the event CardBuilder set.
        if (confirmAction != null) {
            confirmAction.put("eventName", "confirmSetAutoCoordinate");
        }

        // 如果有已完成的消歧项，将 resolvedOrgData 放入确认按钮的 eventData
        for (PrimaryMatchInfo info : needSelection) {
            // Only ambiguous matches whose additional config is complete and carries resolved data
            // can supply organization data for the confirm event.
            if (info.getSearchResult().isAmbiguous()
                    && info.getAdditionalResult().isComplete()
                    && info.getAdditionalResult().getResolvedData() != null) {
                // businessOrgField is held as a JSON string inside the resolved data and is parsed
                // again to pick three of its fields.
                JSONObject resolvedData = info.getAdditionalResult().getResolvedData();
                String businessOrgFieldStr = resolvedData.getString("businessOrgField");
                if (businessOrgFieldStr != null) {
                    // parseObject here is fastjson's, matching the JSONObject type used for
                    // strategy data.
                    JSONObject businessOrgField = JSONObject.parseObject(businessOrgFieldStr);
                    Map<String, Object> resolvedOrgData = new LinkedHashMap<>(4);
                    resolvedOrgData.put("parseInfo", businessOrgField.getString("parseInfo"));
                    resolvedOrgData.put("selectType", businessOrgField.getString("selectType"));
                    resolvedOrgData.put("showName", businessOrgField.getString("showName"));
                    if (confirmAction != null) {
                        Map<String, Object> eventData = (Map<String, Object>) confirmAction.get("eventData");
                        if (eventData != null) {
                            eventData.put("resolvedOrgData", resolvedOrgData);
                        }
                    }
                    // Only the first qualifying match is used; later ones are ignored, and matches
                    // without businessOrgField do not stop the search.
                    break; // 只写入第一个
                }
            }
        }

        // Diagnostic log of the three list sizes.
        log.info(String.format(ResManager.loadKDString("[诊断] 协办最终卡片 sections 数量: %1$d, actions 数量: %2$d, resolvedItems 数量: %3$d", "SetAutoCoordinateFunction_31", "bos-wf-formplugin"), sections.size(), actions.size(), resolvedItems.size()));
        // The card is sent before the not-found hint, so the user sees the card first.
        CardBuilder.sendCard(card, context.getRawSender());

        // NOT_FOUND 的参与人通过 chunkHandler 提示
        if (!notFoundMessages.isEmpty() && context.getChunkHandler() != null) {
            // The same hint text as in the all-not-found case, joined with semicolons; it is
            // pushed only when a chunk handler exists.
            String notFoundMsg = String.format(ResManager.loadKDString("%s，请确认名称是否正确", "SetAutoCoordinateFunction_24", "bos-wf-formplugin"), String.join("；", notFoundMessages));
            context.getChunkHandler().accept(notFoundMsg);
        }

        // Nothing is written to the model on this path, so the refresh flag is not set.
        return FunctionResult.success(ResManager.loadKDString("已向用户展示协办参与人确认卡片，等待用户选择。", "SetAutoCoordinateFunction_27", "bos-wf-formplugin"));
    }

    /**
     * 构建自动协办场景的引导型 Action。
     * <p>
     * 用于将无法直接处理的协办参与人引导用户通过前端页面手动设置。
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称
     * @return 操作按钮定义
     */
    private Map<String, Object> buildAutoCoordinateGuideAction(String nodeId, String nodeName) {
        // Insertion order is kept through LinkedHashMap, so keys reach the card in the order put
        // here.
        Map<String, Object> action = new LinkedHashMap<>(4);
        action.put("label", ResManager.loadKDString("手动设置其他协办参与人", "SetAutoCoordinateFunction_28", "bos-wf-formplugin"));
        action.put("actionType", "customEvent");
        // Uses the same event name as the guide card in executeGuideMode, so this button opens the
        // same manual setup.
        action.put("eventName", "setAutoCoordinate");
        // Carries only node id and name; the not-handled participant names are not passed along.
        Map<String, Object> eventData = new LinkedHashMap<>(4);
        eventData.put("nodeId", nodeId);
        eventData.put("nodeName", nodeName);
        action.put("eventData", eventData);
        return action;
    }

    /**
     * 构建协办参与人选择卡片的标题。
     */
    private String buildAutoCoordinateCardTitle(List<String> notFoundMessages, String nodeName) {
        // The title is a fixed prompt plus an optional node suffix; notFoundMessages does not
        // change it.
        StringBuilder title = new StringBuilder(ResManager.loadKDString("以下协办参与人需要您确认：", "SetAutoCoordinateFunction_29", "bos-wf-formplugin"));
        // An empty or null nodeName leaves the title without the node suffix.
        if (nodeName != null && !nodeName.isEmpty()) {
            title.append(String.format(ResManager.loadKDString("（节点：%s）", "SetAutoCoordinateFunction_30", "bos-wf-formplugin"), nodeName));
        }
        return title.toString();
    }

    // ================================================================
    //  辅助方法
    // ================================================================

    /**
     * 解析协办参与人参数列表。
     */
    private List<ParticipantParam> parseParticipantParams(JsonNode participantsNode) {
        List<ParticipantParam> list = new ArrayList<>(8);
        // Index order is kept, so the result follows the input array order minus the entries that
        // failed to parse.
        for (int i = 0; i < participantsNode.size(); i++) {
            JsonNode pNode = participantsNode.get(i);
            try {
                // Jackson's treeToValue maps each array element onto ParticipantParam; a type
                // mismatch throws and is handled below.
                ParticipantParam param = OBJECT_MAPPER.treeToValue(pNode, ParticipantParam.class);
                list.add(param);
            } catch (Exception e) {
                // A bad element is logged and skipped rather than failing the call, so the result
                // can be shorter than the input.
                log.error(ResManager.loadKDString("解析协办参与人参数失败: {}", "SetAutoCoordinateFunction_32", "bos-wf-formplugin"), pNode.toString(), e);
            }
        }
        return list;
    }

    /**
     * 从JSON节点中获取字符串字段值。
     * 如果字段不存在，返回默认值。
     *
     * @param node         JSON节点
     * @param field        字段名称
     * @param defaultValue 默认值
     * @return 字段值
     */
    private String getStringField(JsonNode node, String field, String defaultValue) {
        // asText turns non-text values into their text form, e.g. a number 12 gives "12".
        return node.has(field) ? node.get(field).asText() : defaultValue;
    }

    private boolean isEmpty(String str) {
        // null and empty text are treated alike.
        return str == null || str.isEmpty();
    }

    private long generateEntryId() {
        // Called once per written participant entry.
        return nextTimeId();
    }
}
