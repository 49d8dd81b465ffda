/*
 * Lets a language-model tool call add, replace or remove the participant entries of a user-task
 * node, or the receivers of one of its in/out message notifications, by editing the BpmnModel held
 * by the ExecutionContext in place. execute sends delete to id-based removal, and update to that
 * removal followed by the add path. add goes either to a guide card or to a direct name search.
 * The direct path resolves each requested participant through a type strategy from the shared
 * registry, then either writes entries to the model or sends a selection card. shouldInterrupt is
 * per-instance state that execute sets and shouldInterrupt() reports.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.MessageSendModel;
import kd.bos.workflow.bpmn.model.ParticipatantModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.engine.impl.persistence.entity.management.ParticipantModelEntityImpl;

/**
 * 设置参与人/消息通知人 Function
 * <p>
 * 设置、修改或删除工作流任务节点的参与人，或设置消息通知的接收人。
 * 通过 operation 区分 add/update/delete，通过 targetType 区分参与人（participant）与消息接收人（messageReceiver），
 * targetScope 区分进入消息（inMsg）与离开消息（outMsg）。
 * <p>
 * 【设置模式】
 * - guide：发送引导卡片，由用户在页面上设置
 * - direct：按名称搜索后设置；无法直接确定时发送选择卡片
 * <p>
 * 【参与人类型】
 * - person：人员
 * - role：工作流角色
 * - position：岗位
 * - org_relation：组织关系
 * - person_relation：人员关系
 *
 * @see ParticipantTypeStrategy
 */
public class SetParticipantFunction extends AbstractFunction {

  private static final Log log = LogFactory.getLog(SetParticipantFunction.class);
  /**
   * One registry instance is shared by every call. Strategies are looked up in it by the
   * participant type string, and a null lookup sends that participant to the guide fallback.
   */
  private static final ParticipantTypeStrategyRegistry strategyRegistry =
      ParticipantTypeStrategyRegistry.getInstance();

  /**
   * 静态内部类，用于 LLMFunctionSchemaUtils 生成参数 Schema。
   */
  public static class Params {
    /**
     * Params is only passed to LLMFunctionSchemaUtils to build the schema. execute reads the same
     * keys straight from the JSON arguments, where nodeName and mode fall back to defaults even
     * though they are marked required here.
     */
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeId)
    private String nodeId;
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeName)
    private String nodeName;
    @FunctionParameter(required = true)
    @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_mode)
    private String mode;
    /**
     * In direct mode each element is bound to ParticipantParam; an element that fails to bind is
     * logged and skipped.
     */
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_participants)
    private List<ParticipantParam> participants;
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_targetType)
    private String targetType;
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_targetScope)
    private String targetScope;
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_targetMessageId)
    private String targetMessageId;
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_operation)
    private String operation;
    /**
     * Entry ids given as numbers or numeric strings, which parseTargetParticipantIds turns into
     * longs for update and delete.
     */
    @FunctionParameter
    @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_targetParticipantIds)
    private List<String> targetParticipantIds;
  }

  /**
   * Carries one participant request through the direct-mode phases. The parsed param, the strategy
   * for its type and the phase-one search result are fixed at creation, while the
   * additional-config result is filled in during phase two.
   */
  private static class PrimaryMatchInfo {
    private final ParticipantParam param;
    private final ParticipantTypeStrategy strategy;
    private final SearchResult searchResult;
    /**
     * Null until phase two calls setAdditionalResult; buildSelectionCard and applyParticipants
     * only read it after that point.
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
    return "setParticipant";
  }

  @Override
  public String getDescription() {
    // The localized description is the model-facing contract. It states the operation defaults,
    // that update and delete need entry ids obtained from queryNodesPropValue, and that message
    // receivers need targetScope and targetMessageId.
    return ResManager.loadKDString(
        "设置、修改或删除节点的参与人，也可设置消息通知的接收人。【操作类型 operation】：" +
            "1) add（默认）：新增参与人到节点的参与人列表，不影响已有参与人；" +
            "2) update：修改节点现有的参与人，需要同时提供 targetParticipantIds（要修改的参与人条目ID列表）和 participants（新的参与人），语义等价于先删除再新增；" +
            "3) delete：删除节点现有的参与人，仅需提供 targetParticipantIds。" +
            "【update/delete 必备前置步骤】当用户说'把xxx节点的参与人改成yyy'或'把xxx节点的yyy审批人删除'等需要基于现有参与人进行操作的场景时，必须先调用 queryNodesPropValue(targetNodeIds=[节点ID], propertyNames=[\"participant\"]) 获取节点现有参与人列表及每一条的id，再根据用户描述匹配对应的id传入 targetParticipantIds；如果无法唯一确定要修改/删除的是哪一条参与人，必须调用 requestUser 向用户询问，不得擅自猜测。" +
            "【设置模式 mode，仅 add/update 需要】：" +
            "1) guide：用户未描述具体参与人信息时，展示引导卡片让用户通过页面操作设置；" +
            "2) direct：用户明确描述了参与人（如'设置审批节点的参与人为张三'或'参与人设为财务审批角色'或'参与人为某组织的负责人'）时，直接通过名称搜索并设置。" +
            "支持的参与人类型：person(人员)、role(工作流角色,可指定所属组织)、position(岗位)、org_relation(组织关系,如某组织的负责人/直属员工/全部员工)、person_relation(人员关系,如上级/下属)。" +
            "设置消息接收人时，需传入 targetType=messageReceiver、targetScope(inMsg/outMsg)、targetMessageId(由 setMessageNotification 返回的消息条目ID)。",
        "SetParticipantFunction_1", "bos-wf-formplugin");
  }

  @Override
  public Map<String, Object> getParametersSchema() {
    // The schema is derived from the annotated fields of Params, so a parameter added there is
    // also exposed to the model.
    return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
  }

  /**
   * Per-instance state: reset at the start of every execute and set to true only when operation is
   * add and mode is guide, so guide cards reached from direct mode leave it false.
   */
  private boolean shouldInterrupt = false;

  @Override
  public boolean shouldInterrupt() {
    return shouldInterrupt;
  }

  @Override
  public FunctionResult execute(String arguments, ExecutionContext context) {
    // Reset first so that an earlier guide call on this same instance cannot leave the flag set.
    shouldInterrupt = false;
    JsonNode args = parseArguments(arguments);

    String nodeId = getStringField(args, "nodeId", "");
    String nodeName = getStringField(args, "nodeName", "");
    // A missing mode means guide and a missing targetType means participant. targetScope and
    // targetMessageId stay null, which the message-receiver paths reject.
    String mode = getStringField(args, "mode", "guide");
    // 操作类型（默认 add）
    String operation = getStringField(args, "operation", "add");
    String targetType = getStringField(args, "targetType", "participant");
    String targetScope = getStringField(args, "targetScope", null);
    String targetMessageId = getStringField(args, "targetMessageId", null);

    // Only emptiness is checked here; whether the id names a user task is checked later against
    // the model.
    if (nodeId.isEmpty()) {
      return FunctionResult.fail(ResManager.loadKDString("节点ID不能为空", "SetParticipantFunction_2", "bos-wf-formplugin"));
    }

    // 删除操作：直接按 targetParticipantIds 精准删除，无需 participants / mode
    if ("delete".equals(operation)) {
      // delete ignores mode and participants; an empty or unparseable id list fails inside
      // executeDeleteOperation.
      return executeDeleteOperation(nodeId, nodeName,
          parseTargetParticipantIds(args), targetType, targetScope, targetMessageId, context);
    }

    // 修改操作：先按 targetParticipantIds 精准删除旧参与人，再新增 participants
    if ("update".equals(operation)) {
      // Both inputs are validated before anything is removed, so a rejected update leaves the
      // model as it was.
      List<Long> targetIds = parseTargetParticipantIds(args);
      if (targetIds.isEmpty()) {
        return FunctionResult.fail(ResManager.loadKDString(
            "update操作需要提供 targetParticipantIds（要修改的参与人条目ID列表）。请先调用 queryNodesPropValue 查询节点现有参与人及其id",
            "SetParticipantFunction_21", "bos-wf-formplugin"));
      }
      // participants 为空时在删除前拦截，避免只删不增
      JsonNode partNodeCheck = args.get("participants");
      if (partNodeCheck == null || !partNodeCheck.isArray() || partNodeCheck.size() == 0) {
        return FunctionResult.fail(ResManager.loadKDString(
            "update操作需要提供 participants（新的参与人列表）",
            "SetParticipantFunction_22", "bos-wf-formplugin"));
      }
      // 步骤1：删除指定旧参与人
      RemovalResult removal = removeParticipantsByIds(nodeId, nodeName, targetIds, targetType, targetScope, targetMessageId, context);
      // A removal failure (no model, not a user task, a missing message or an empty list) returns
      // before the add step runs.
      if (!removal.isSuccess()) {
        return FunctionResult.fail(removal.getErrorMessage());
      }
      // 步骤2：新增新参与人（复用 add/direct 分支逻辑）
      FunctionResult addResult = executeDirectMode(nodeId, nodeName, targetType, targetScope, targetMessageId, args, context);
      // Nothing added (a failure, a selection card or a name not found): the removed entries are put back.
      if (removal.restoreUnlessAdded()) {
        // The add path's own result is returned unchanged, so a selection card or failure is
        // reported as such while the old entries are back in place.
        return addResult;
      }
      // 步骤3：把删除说明拼接到最终返回消息里
      if (addResult.isSuccess() && removal.getRemovedCount() > 0) {
        // Example: two entries removed and a successful add give the add message prefixed with the
        // localized removed-2 text and a full-width semicolon.
        String prefix = String.format(ResManager.loadKDString(
            "已移除原有%d位参与人", "SetParticipantFunction_23", "bos-wf-formplugin"), removal.getRemovedCount());
        addResult.setMessage(prefix + "；" + addResult.getMessage());
      }
      return addResult;
    }

    // 新增操作：guide/direct 逻辑
    if (!"add".equals(operation)) {
      // Any value other than add, update or delete ends here, including case variants such as Add,
      // because the comparisons are exact.
      return FunctionResult.fail(String.format(ResManager.loadKDString(
          "不支持的操作类型: %s，可选值: add / update / delete", "SetParticipantFunction_24", "bos-wf-formplugin"), operation));
    }

    // mode only matters for add; update always goes through executeDirectMode, whatever mode says.
    if ("guide".equals(mode)) {
      shouldInterrupt = true;
      return executeGuideMode(nodeId, nodeName, targetType, targetScope, targetMessageId, context);
    } else if ("direct".equals(mode)) {
      return executeDirectMode(nodeId, nodeName, targetType, targetScope, targetMessageId, args, context);
    } else {
      return FunctionResult.fail(String.format(ResManager.loadKDString(
          "不支持的模式: %s，可选值: guide / direct", "SetParticipantFunction_3", "bos-wf-formplugin"), mode));
    }
  }

  // ==================== Guide 模式 ====================

  /**
   * 直接发送引导卡片，不读取画布数据
   */
  private FunctionResult executeGuideMode(String nodeId, String nodeName,
                                           String targetType, String targetScope,
                                           String targetMessageId, ExecutionContext context) {
    // Any targetType other than messageReceiver is treated as participant for the card text and
    // the event name.
    boolean isMessageReceiver = "messageReceiver".equals(targetType);
    String title = isMessageReceiver
        ? ResManager.loadKDString("设置消息接收人", "SetParticipantFunction_4", "bos-wf-formplugin")
        : ResManager.loadKDString("设置参与人", "SetParticipantFunction_5", "bos-wf-formplugin");
    String eventName = isMessageReceiver ? "setMessageReceiver" : "setParticipant";

    // 使用统一引导卡片构建器，替换默认按钮名称和事件名
    Map<String, Object> card = CardBuilder.buildGuideCard(nodeId, nodeName,
        isMessageReceiver ? ResManager.loadKDString("设置消息接收人", "SetParticipantFunction_4", "bos-wf-formplugin")
            : ResManager.loadKDString("设置参与人", "SetParticipantFunction_5", "bos-wf-formplugin"));
    // The title is overwritten after the card is built, so the card heading and its first button
    // share one localized label.
    card.put("title", title);
    // 更新 actions 中的按钮信息
    List<Map<String, Object>> actions = (List<Map<String, Object>>) card.get("actions");
    // Only the first action is retargeted. Its event name switches between setParticipant and
    // setMessageReceiver, and eventData gains targetType plus the scope and message id when they
    // are given, so the page event carries where the result goes.
    if (actions != null && !actions.isEmpty()) {
      Map<String, Object> action = actions.get(0);
      action.put("label", title);
      action.put("eventName", eventName);
      Map<String, Object> eventData = (Map<String, Object>) action.get("eventData");
      if (eventData != null) {
        eventData.put("targetType", targetType);
        if (targetScope != null) {
          eventData.put("targetScope", targetScope);
        }
        if (targetMessageId != null) {
          eventData.put("targetMessageId", targetMessageId);
        }
      }
    }

    // The card goes to the raw sender from the context; the model is neither read nor changed on
    // this path.
    CardBuilder.sendCard(card, context.getRawSender());

    // Returns success at once; the actual setting happens later through the card's event, outside
    // this call.
    return FunctionResult.success(String.format(ResManager.loadKDString("已向用户展示%1$s引导卡片，等待用户操作。节点：%2$s",
        "SetParticipantFunction_6", "bos-wf-formplugin"), title, nodeName));
  }

  // ==================== Direct 模式（两阶段搜索 + 追问补全）====================

  /**
   * 两阶段搜索+追问补全模式：
   * <ol>
   *   <li>阶段一：一级搜索（按名称初筛，委托给各类型策略）</li>
   *   <li>阶段二：由各类型策略判断是否需要额外补全属性</li>
   *   <li>阶段三：组装设置，或发送选择卡片</li>
   * </ol>
   */
  private FunctionResult executeDirectMode(String nodeId, String nodeName,
                                            String targetType, String targetScope,
                                            String targetMessageId, JsonNode args,
                                            ExecutionContext context) {
    // Also reached from update after the removal. An empty participants array fails here before
    // any strategy runs.
    JsonNode participantsNode = args.get("participants");
    if (participantsNode == null || !participantsNode.isArray() || participantsNode.size() == 0) {
      return FunctionResult.fail(ResManager.loadKDString("direct模式需要提供participants参数", "SetParticipantFunction_7", "bos-wf-formplugin"));
    }
    // strategyCtx bundles the context with the node id and name and is passed to every strategy
    // call below.
    StrategyContext strategyCtx = StrategyContext.from(context, nodeId, nodeName);
    // Elements that fail to bind are dropped, so paramList can be shorter than the array. If none
    // bind, the loop adds nothing and the call falls through to the guide card.
    List<ParticipantParam> paramList = parseParticipantParams(participantsNode);

    List<PrimaryMatchInfo> matchInfoList = new ArrayList<>(8);
    List<String> notFoundMessages = new ArrayList<>(4);
    List<String> guideParticipants = new ArrayList<>(4);

    // ========== 阶段一：一级搜索 ==========
    for (ParticipantParam param : paramList) {
      // One participant without a type or name fails the whole call, even after others were
      // searched; nothing has been written to the model at this point.
      if (isEmpty(param.getType()) || isEmpty(param.getName())) {
        return FunctionResult.fail(ResManager.loadKDString("参与人的type和name不能为空", "SetParticipantFunction_8", "bos-wf-formplugin"));
      }
      ParticipantTypeStrategy strategy = strategyRegistry.getStrategy(param.getType());
      if (strategy == null) {
        // 未注册的类型，收集为guide兜底
        log.info("未注册的参与人类型: " + param.getType() + "，收集为guide兜底");
        // Unknown types are not an error. Their names are only collected so that a guide action is
        // added later.
        guideParticipants.add(param.getName());
        continue;
      }
      if (strategy.shouldFallbackToGuide()) {
        // 策略声明需要兜底到 guide 的类型，收集为guide兜底（不做实际搜索）
        log.info("参与人类型 " + param.getType() + " 需要回退到guide模式");
        guideParticipants.add(param.getName());
        continue;
      }
      // The name search result is tested below with isNotFound here and with isAmbiguous and
      // isUnique in the later phases.
      SearchResult result = strategy.searchPrimary(param.getName());
      log.info("搜索参与人[" + param.getName() + "](" + param.getType() + ") 结果: " + result.getStatus());
      if (result.isNotFound()) {
        // The message joins the localized prefix, the name and the strategy's type label. A
        // missing name does not stop the remaining participants.
        notFoundMessages.add(String.format(ResManager.loadKDString("未找到名称包含'%s'的", "SetParticipantFunction_9", "bos-wf-formplugin"),
            param.getName()) + strategy.getTypeLabel());
      } else {
        matchInfoList.add(new PrimaryMatchInfo(param, strategy, result));
      }
    }

    // 如果没有可处理的搜索结果（全部为guide兜底），直接引导卡片
    if (matchInfoList.isEmpty() && notFoundMessages.isEmpty()) {
      // Reached when every participant was an unknown or guide-only type. Because notFoundMessages
      // is empty too, a search that found nothing never lands here.
      return executeGuideMode(nodeId, nodeName, targetType, targetScope, targetMessageId, context);
    }

    // ========== 阶段二：追问补全 ==========
    // 分组处理：根据策略的 checkAdditionalConfig 结果分配到不同组
    List<PrimaryMatchInfo> fullyResolved = new ArrayList<>(8);
    // needSelection takes every ambiguous match plus unique ones that still need a choice;
    // needForm takes unique ones whose check asked for a form.
    List<PrimaryMatchInfo> needSelection = new ArrayList<>(4);
    List<PrimaryMatchInfo> needForm = new ArrayList<>(4);

    // checkAdditionalConfig runs for every match, ambiguous ones included, because
    // buildSelectionCard later reads the stored result of ambiguous items as well.
    for (PrimaryMatchInfo matchInfo : matchInfoList) {
      AdditionalConfigResult addResult = matchInfo.getStrategy()
          .checkAdditionalConfig(matchInfo.getSearchResult(), matchInfo.getParam(), strategyCtx);
      matchInfo.setAdditionalResult(addResult);

      // 重名时必须无条件展示选择卡片，不按补全检查结果分组
      if (matchInfo.getSearchResult().isAmbiguous()) {
        log.info("[诊断] AMBIGUOUS 参与人: " + matchInfo.getParam().getName() +
            ", type=" + matchInfo.getParam().getType() + ", relation=" + matchInfo.getParam().getRelation() +
            ", additionalResult=" + (addResult != null ? addResult.getStatus() : "null"));
        needSelection.add(matchInfo);
        continue;
      }

      // A unique match is placed by its additional-config status, checked in the order complete,
      // selection, form.
      if (addResult.isComplete()) {
        fullyResolved.add(matchInfo);
      } else if (addResult.isNeedSelection()) {
        needSelection.add(matchInfo);
      } else if (addResult.isNeedForm()) {
        needForm.add(matchInfo);
      }
    }

    // ========== 阶段三：组装设置 ==========
    boolean allResolved = needSelection.isEmpty() && needForm.isEmpty() && guideParticipants.isEmpty();

    // 全部已唯一解析且无搜索失败
    if (allResolved && notFoundMessages.isEmpty()) {
      // Every match was unique and complete and nothing needs guidance, so entries are written
      // straight to the model without a card.
      return applyParticipants(nodeId, nodeName, fullyResolved, strategyCtx, context, targetType, targetScope, targetMessageId);
    }

    // 全部已唯一解析但有部分搜索未找到
    if (allResolved && !notFoundMessages.isEmpty()) {
      // Example: three names where two resolve and one is not found write the two entries and
      // return their message plus the not-found line asking for manual setting.
      if (!fullyResolved.isEmpty()) {
        FunctionResult result = applyParticipants(nodeId, nodeName, fullyResolved, strategyCtx, context,
            targetType, targetScope, targetMessageId);
        String notFoundMsg = String.format(ResManager.loadKDString("%s，请手动设置",
            "SetParticipantFunction_11", "bos-wf-formplugin"), String.join("；", notFoundMessages));
        return FunctionResult.success(result.getMessage() + "\n" + notFoundMsg);
      } else {
        // 没有已解析的，也没有需要选择/表单的，只是搜索全部未找到
        String notFoundMsg = String.format(ResManager.loadKDString("%s，请确认名称是否正确",
            "SetParticipantFunction_10", "bos-wf-formplugin"), String.join("；", notFoundMessages));
        // The chunk handler streams text to the user when one is present; without it the message
        // only travels in the result.
        if (context.getChunkHandler() != null) {
          context.getChunkHandler().accept(notFoundMsg);
        }
        return FunctionResult.success(notFoundMsg);
      }
    }

    // 有需要选择/表单/未找到的，统一发送卡片
    return buildSelectionCard(nodeId, nodeName, fullyResolved, needSelection, needForm,
        guideParticipants, notFoundMessages, strategyCtx, context, targetType, targetScope, targetMessageId);
  }

  /**
   * 将已解析的 PrimaryMatchInfo 列表设置到节点参与人/消息接收人
   */
  private FunctionResult applyParticipants(String nodeId, String nodeName,
                                           List<PrimaryMatchInfo> resolvedList,
                                           StrategyContext strategyCtx,
                                           ExecutionContext context,
                                           String targetType, String targetScope,
                                           String targetMessageId) {
    // The model taken from the context is the one whose task lists are edited below.
    BpmnModel bpmnModel = context.getBpmnModel();
    if (bpmnModel == null) {
      return FunctionResult.fail(ResManager.loadKDString("无法获取流程模型", "SetParticipantFunction_12", "bos-wf-formplugin"));
    }

    FlowElement element = bpmnModel.getFlowElement(nodeId);
    // The instanceof check also covers a node id that is not in the model, since a null element is
    // not a UserTask.
    if (!(element instanceof UserTask)) {
      return FunctionResult.fail(String.format(ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持设置参与人",
          "SetParticipantFunction_33", "bos-wf-formplugin"), nodeName, nodeId));
    }

    UserTask userTask = (UserTask) element;
    List<ParticipantModelEntityImpl> targetList;
    String propertyValue;
    String targetLabel;

    if ("messageReceiver".equals(targetType)) {
      // Receiver edits need both the scope and the message id. Any scope other than inMsg reads
      // the out-message list.
      if (targetScope == null || targetMessageId == null) {
        return FunctionResult.fail(ResManager.loadKDString("消息接收人模式需要提供 targetScope 和 targetMessageId 参数",
            "SetParticipantFunction_14", "bos-wf-formplugin"));
      }
      List<MessageSendModel> msgList = "inMsg".equals(targetScope) ? userTask.getInMsg() : userTask.getOutMsg();
      if (msgList == null || msgList.isEmpty()) {
        String inMsgLabel = ResManager.loadKDString("进入节点消息", "SetParticipantFunction_15_inMsg", "bos-wf-formplugin");
        String outMsgLabel = ResManager.loadKDString("离开节点消息", "SetParticipantFunction_15_outMsg", "bos-wf-formplugin");
        return FunctionResult.fail(String.format(ResManager.loadKDString("未找到%s列表",
            "SetParticipantFunction_16", "bos-wf-formplugin"),
            "inMsg".equals(targetScope) ? inMsgLabel : outMsgLabel));
      }
      // Messages are matched by exact id string, and the first match is used.
      MessageSendModel msg = findMessageById(msgList, targetMessageId);
      if (msg == null) {
        return FunctionResult.fail(String.format(ResManager.loadKDString("未找到 messageId=%s 的消息通知条目",
            "SetParticipantFunction_17", "bos-wf-formplugin"), targetMessageId));
      }
      // New receivers are appended to the message's existing receiver list, which is created when
      // missing, in the same way as the participant branch below.
      targetList = msg.getReceiver();
      if (targetList == null) {
        targetList = new ArrayList<>(8);
        msg.setReceiver(targetList);
      }
      // Example: targetScope outMsg gives the property outMsg.receiver on each new entry, while
      // participant entries get participant.
      propertyValue = targetScope + ".receiver";
      targetLabel = "inMsg".equals(targetScope)
          ? ResManager.loadKDString("进入节点消息", "SetParticipantFunction_15_inMsg", "bos-wf-formplugin")
          : ResManager.loadKDString("离开节点消息", "SetParticipantFunction_15_outMsg", "bos-wf-formplugin");
    } else {
      // A node without a participant model gets an empty one, so the first add on a fresh node
      // works.
      ParticipatantModel partModel = userTask.getParticipant();
      if (partModel == null) {
        partModel = new ParticipatantModel();
        userTask.setParticipant(partModel);
      }
      // A null participant list is replaced by a new empty one set on the model, so the loop below
      // always has a list to append to.
      targetList = partModel.getParticipant();
      if (targetList == null) {
        targetList = new ArrayList<>(8);
        partModel.setParticipant(targetList);
      }
      propertyValue = "participant";
      targetLabel = ResManager.loadKDString("参与人", "SetParticipantFunction_18", "bos-wf-formplugin");
    }

    StringBuilder desc = new StringBuilder();
    // Entries are appended in resolvedList order after any existing entries; nothing already
    // present is removed or deduplicated.
    for (PrimaryMatchInfo info : resolvedList) {
      JSONObject pData = info.getStrategy().buildParticipantData(
          info.getSearchResult(), info.getAdditionalResult(), strategyCtx);
      ParticipantModelEntityImpl entry = new ParticipantModelEntityImpl();
      // Each entry gets a fresh id from the inherited time-based generator. These are the ids that
      // are later passed back as targetParticipantIds.
      entry.setId(generateEntryId());
      entry.setType(String.valueOf(pData.get("type")));
      entry.setProperty(propertyValue);
      entry.setValue(String.valueOf(pData.get("value")));
      // roleId is cast to Number, so it must be a JSON number when present; when absent, 0 is
      // stored.
      entry.setRoleId(pData.containsKey("roleId") ? ((Number) pData.get("roleId")).longValue() : 0L);

      // The optional fields are copied only when the strategy put them into pData, and are left
      // unset otherwise.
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
      targetList.add(entry);

      // Descriptions are joined with the enumeration comma, e.g. A、B for two entries.
      if (desc.length() > 0) desc.append("、");
      desc.append(info.getStrategy().buildDescription(info.getSearchResult(), info.getAdditionalResult()));
    }

    String message = String.format(ResManager.loadKDString("已成功设置%1$s节点的%2$s为：%3$s",
        "SetParticipantFunction_19", "bos-wf-formplugin"), nodeName, targetLabel, desc.toString());

    if (context.getChunkHandler() != null) {
      context.getChunkHandler().accept(message);
    }
    // Set only on the path that wrote entries. The delete path sets it only when something was
    // removed.
    context.setRefreshCtr(true);

    return FunctionResult.success(message);
  }

  /**
   * 构建选择卡片，包含已解析项和需追问项
   */
  private FunctionResult buildSelectionCard(String nodeId, String nodeName,
                                             List<PrimaryMatchInfo> fullyResolved,
                                             List<PrimaryMatchInfo> needSelection,
                                             List<PrimaryMatchInfo> needForm,
                                             List<String> guideParticipants,
                                             List<String> notFoundMessages,
                                             StrategyContext strategyCtx,
                                             ExecutionContext context,
                                             String targetType, String targetScope,
                                             String targetMessageId) {
    // Four lists feed CardBuilder.buildSelectionCard. sections hold choice rows, actions hold form
    // and guide buttons, resolvedItems are shown as confirmed, and pendingFollowUpItems are unique
    // matches still waiting on a follow-up choice.
    List<Map<String, Object>> sections = new ArrayList<>(4);
    List<Map<String, Object>> actions = new ArrayList<>(4);
    List<Map<String, Object>> resolvedItems = new ArrayList<>(8);
    List<Map<String, Object>> pendingFollowUpItems = new ArrayList<>(4);

    // 需选择的（选择卡片 section + 选择卡片 action）
    for (PrimaryMatchInfo info : needSelection) {
      log.info("[诊断] buildSelectionCard 处理: type=" + info.getStrategy().getType() +
          ", isAmbiguous=" + info.getSearchResult().isAmbiguous() +
          ", additionalResult=" + (info.getAdditionalResult() != null ? info.getAdditionalResult().getStatus() : "null") +
          ", isNeedSelection=" + (info.getAdditionalResult() != null ? info.getAdditionalResult().isNeedSelection() : "N/A"));
      // 重名：展示选择卡片
      if (info.getSearchResult().isAmbiguous()) {
        // An ambiguous item always gets a candidate section. It may then add a follow-up row or a
        // form button, depending on its additional-config status.
        sections.add(info.getStrategy().buildAmbiguousSection(info.getSearchResult(), info.getParam(), strategyCtx));
      }
      // 唯一匹配但需要后续选择：展示后续选择行
      if (info.getSearchResult().isUnique() && info.getAdditionalResult().isNeedSelection()) {
        // A unique match that needs a choice yields both a follow-up row and a pending item
        // carrying the follow-up type.
        sections.add(info.getStrategy().buildFollowUpSection(info.getAdditionalResult()));
        // 同时将唯一匹配项加入 pendingFollowUpItems，在确认卡片中展示
        Map<String, Object> pendingItem = info.getStrategy().buildResolvedItemData(info.getSearchResult());
        pendingItem.put("followUpType", info.getAdditionalResult().getFollowUpType());
        pendingFollowUpItems.add(pendingItem);
      }
      // 重名 + 需要后续选择：在重名选择之外再展示后续选择行
      if (info.getSearchResult().isAmbiguous() && info.getAdditionalResult().isNeedSelection()) {
        sections.add(info.getStrategy().buildFollowUpSection(info.getAdditionalResult()));
      }
      // 重名 + 需要表单：添加打开表单的按钮，不带已选对象信息
      if (info.getSearchResult().isAmbiguous() && info.getAdditionalResult().isNeedForm()) {
        // Ambiguous items that need a form get a form button without id, number or name, because
        // no single object has been chosen yet.
        actions.add(CardBuilder.buildFormOpeningAction(
            info.getAdditionalResult().getDescription(), nodeId, nodeName, info.getStrategy().getType(),
            null, null, null));
      }
    }

    // 已唯一解析的（显示确认区域）
    for (PrimaryMatchInfo info : fullyResolved) {
      // Fully resolved items only appear as confirmed rows; their entries are not written to the
      // model on this path.
      resolvedItems.add(info.getStrategy().buildResolvedItemData(info.getSearchResult()));
    }

    // 需要表单的项：添加打开表单的按钮，并带上搜索到的对象信息
    for (PrimaryMatchInfo info : needForm) {
        // The form button carries the found object's id, number and name from the phase-one
        // search.
        actions.add(CardBuilder.buildFormOpeningAction(
            info.getAdditionalResult().getDescription(), nodeId, nodeName, info.getStrategy().getType(),
            info.getSearchResult().getId(),
            info.getSearchResult().getNumber(),
            info.getSearchResult().getName()));
        // 唯一匹配的同时在确认区域展示
        if (info.getSearchResult().isUnique()) {
          resolvedItems.add(info.getStrategy().buildResolvedItemData(info.getSearchResult()));
        }
    }

    // guide 兜底项
    if (!guideParticipants.isEmpty()) {
      // One guide button covers all unknown or guide-only participants, however many there are.
      actions.add(CardBuilder.buildGuideAction(nodeId, nodeName));
    }

    // 使用 CardBuilder 统一构建卡片
    String cardTitle = "messageReceiver".equals(targetType)
        ? ResManager.loadKDString("设置消息接收人", "SetParticipantFunction_4", "bos-wf-formplugin")
        : ResManager.loadKDString("设置参与人", "SetParticipantFunction_5", "bos-wf-formplugin");
    // Not-found messages are passed to the card builder as well as being streamed as text after
    // the card is sent.
    Map<String, Object> card = CardBuilder.buildSelectionCard(nodeId, nodeName, cardTitle,
        sections, actions, resolvedItems, pendingFollowUpItems, notFoundMessages);

    // 从重名且补全已完成的项中提取 businessOrgField，回填到确认卡片的 resolvedOrgData 中（只取第一个）
    loadHandler:
    for (PrimaryMatchInfo info : needSelection) {
      // Only the first ambiguous item whose additional check came back complete and whose resolved
      // data holds a businessOrgField string is used; the labeled break ignores later ones.
      if (!info.getSearchResult().isAmbiguous() || !info.getAdditionalResult().isComplete()) continue;
      if (info.getAdditionalResult().getResolvedData() == null) continue;
      JSONObject resolvedData = info.getAdditionalResult().getResolvedData();
      String businessOrgFieldStr = resolvedData.getString("businessOrgField");
      if (businessOrgFieldStr == null) continue;
      // businessOrgField is itself a JSON string. Its parseInfo, selectType and showName are
      // copied into the confirm action's eventData.
      JSONObject businessOrgField = JSONObject.parseObject(businessOrgFieldStr);
      Map<String, Object> resolvedOrgData = new LinkedHashMap<>(4);
      resolvedOrgData.put("parseInfo", businessOrgField.getString("parseInfo"));
      resolvedOrgData.put("selectType", businessOrgField.getString("selectType"));
      resolvedOrgData.put("showName", businessOrgField.getString("showName"));
      Map<String, Object> confirmAction = (Map<String, Object>) card.get("confirmAction");
      if (confirmAction != null) {
        Map<String, Object> eventData = (Map<String, Object>) confirmAction.get("eventData");
        if (eventData != null) {
          eventData.put("resolvedOrgData", resolvedOrgData);
        }
      }
      break loadHandler;
    }

    log.info(String.format(ResManager.loadKDString(
        "[诊断] 最终卡片 sections 数量: %1$d, actions 数量: %2$d, resolvedItems 数量: %3$d",
        "SetParticipantFunction_15", "bos-wf-formplugin"), sections.size(), actions.size(), resolvedItems.size()));

    // 处理 messageReceiver 的特定逻辑
    if ("messageReceiver".equals(targetType)) {
      // For message receivers the confirm event is renamed and given the target type, scope and
      // message id, matching what guide mode puts on its button.
      Map<String, Object> confirmAction = (Map<String, Object>) card.get("confirmAction");
      if (confirmAction != null) {
        confirmAction.put("eventName", "confirmSetMessageReceiver");
        Map<String, Object> eventData = (Map<String, Object>) confirmAction.get("eventData");
        if (eventData != null) {
          eventData.put("targetType", targetType);
          if (targetScope != null) {
            eventData.put("targetScope", targetScope);
          }
          if (targetMessageId != null) {
            eventData.put("targetMessageId", targetMessageId);
          }
        }
      }
    }

    // The card is sent before any text, and the model is not changed on this path.
    CardBuilder.sendCard(card, context.getRawSender());

    // 如果有部分未找到，也发送文本消息
    if (!notFoundMessages.isEmpty() && context.getChunkHandler() != null) {
      // This text is streamed only when a chunk handler exists; the returned message does not
      // include it.
      String notFoundMsg = String.format(ResManager.loadKDString("%s，请确认名称是否正确",
          "SetParticipantFunction_10", "bos-wf-formplugin"),
          String.join("；", notFoundMessages));
      context.getChunkHandler().accept(notFoundMsg);
    }

    // Success here means the card was shown, not that participants were set.
    return FunctionResult.success(ResManager.loadKDString(
        "已向用户展示参与人确认卡片，等待用户选择。",
        "SetParticipantFunction_20", "bos-wf-formplugin"));
  }

  // ==================== 工具方法 ====================

  private List<ParticipantParam> parseParticipantParams(JsonNode participantsNode) {
    List<ParticipantParam> list = new ArrayList<>(8);
    for (int i = 0; i < participantsNode.size(); i++) {
      JsonNode pNode = participantsNode.get(i);
      try {
        // OBJECT_MAPPER comes from the base class; a binding error drops only that one element.
        ParticipantParam param = OBJECT_MAPPER.treeToValue(pNode, ParticipantParam.class);
        list.add(param);
      } catch (Exception e) {
        log.error(ResManager.loadKDString("解析参与人参数失败: {}", "SetParticipantFunction_31", "bos-wf-formplugin"), pNode.toString(), e);
      }
    }
    return list;
  }

  /**
   * A present key is read with asText, so a JSON null gives the text null and a number gives its
   * digits. Only an absent key yields the default.
   */
  private String getStringField(JsonNode node, String field, String defaultValue) {
    return node.has(field) ? node.get(field).asText() : defaultValue;
  }

  private boolean isEmpty(String str) {
    // Whitespace-only strings count as non-empty.
    return str == null || str.isEmpty();
  }

  private long generateEntryId() {
    // Delegates to the inherited time-based id source that is used for every new entry.
    return nextTimeId();
  }

  private MessageSendModel findMessageById(List<MessageSendModel> list, String id) {
    // A null list or id means no match. The comparison uses id.equals, so a message with a null id
    // never matches.
    if (list == null || id == null) return null;
    for (MessageSendModel msg : list) {
      if (id.equals(msg.getId())) {
        return msg;
      }
    }
    return null;
  }

  // ==================== 删除操作 ====================

  /**
   * 按 ID 精准删除的结果封装
   */
  private static class RemovalResult {
    /**
     * The fail factory pairs a false success with an error message, zero counts and empty lists.
     * The ok factory derives removedCount from the size of the description list.
     */
    private final boolean success;
    private final String errorMessage;
    /** 成功删除的数量 */
    private final int removedCount;
    /** 已删除条目的描述列表（用于拼接到返回信息） */
    private final List<String> removedDescriptions;
    /** 未找到的 ID 列表，用于在完成消息里提示用户 */
    private final List<Long> notFoundIds;
    /** The list the entries were removed from, and its entries before the removal. */
    private List<ParticipantModelEntityImpl> targetList;
    private List<ParticipantModelEntityImpl> entriesBefore;

    private RemovalResult(boolean success, String errorMessage, int removedCount,
                          List<String> removedDescriptions, List<Long> notFoundIds) {
      this.success = success;
      this.errorMessage = errorMessage;
      this.removedCount = removedCount;
      this.removedDescriptions = removedDescriptions;
      this.notFoundIds = notFoundIds;
    }

    static RemovalResult fail(String errorMessage) {
      return new RemovalResult(false, errorMessage, 0, Collections.emptyList(), Collections.emptyList());
    }

    /**
     * Example: two descriptions and one unmatched id give success, removedCount 2 and one
     * not-found id; null lists become empty lists.
     */
    static RemovalResult ok(List<String> removedDescriptions, List<Long> notFoundIds) {
      return new RemovalResult(true, null, removedDescriptions != null ? removedDescriptions.size() : 0,
          removedDescriptions != null ? removedDescriptions : Collections.emptyList(),
          notFoundIds != null ? notFoundIds : Collections.emptyList());
    }

    boolean isSuccess() { return success; }

    String getErrorMessage() { return errorMessage; }

    int getRemovedCount() { return removedCount; }

    List<String> getRemovedDescriptions() { return removedDescriptions; }

    List<Long> getNotFoundIds() { return notFoundIds; }

    /** Puts the removed entries back, in their order, when nothing was added after the removal. */
    boolean restoreUnlessAdded() {
      // After the removal the list held removedCount fewer entries, so any size beyond that was
      // appended by the add. Example: 5 entries with 2 removed leave 3. One added makes 4, so the
      // entries stay; a size still at 3 restores all 5 in order. This is valid only after a
      // successful removal, where both lists are set.
      if (targetList.size() > entriesBefore.size() - removedCount) {
        return false;
      }
      // Clearing and refilling the same list object keeps the reference that the model holds.
      targetList.clear();
      targetList.addAll(entriesBefore);
      return true;
    }
  }

  /**
   * 执行删除操作：按 targetParticipantIds 精准删除参与人/消息通知接收人条目
   */
  private FunctionResult executeDeleteOperation(String nodeId, String nodeName,
                                                 List<Long> targetIds, String targetType,
                                                 String targetScope, String targetMessageId,
                                                 ExecutionContext context) {
    // 必须显式给出要删除的ID列表，拒绝隐式清空
    if (targetIds == null || targetIds.isEmpty()) {
      return FunctionResult.fail(ResManager.loadKDString(
          "delete操作需要提供 targetParticipantIds（要删除的参与人条目ID列表）。请先调用 queryNodesPropValue 查询节点现有参与人及其id",
          "SetParticipantFunction_25", "bos-wf-formplugin"));
    }

    // All checks and the in-place edit happen in removeParticipantsByIds; on delete nothing is put
    // back.
    RemovalResult removal = removeParticipantsByIds(nodeId, nodeName, targetIds, targetType, targetScope, targetMessageId, context);
    if (!removal.isSuccess()) {
      return FunctionResult.fail(removal.getErrorMessage());
    }

    String targetLabel;
    if ("messageReceiver".equals(targetType)) {
      targetLabel = "inMsg".equals(targetScope)
          ? ResManager.loadKDString("进入节点消息接收人", "SetParticipantFunction_26_inMsg", "bos-wf-formplugin")
          : ResManager.loadKDString("离开节点消息接收人", "SetParticipantFunction_26_outMsg", "bos-wf-formplugin");
    } else {
      targetLabel = ResManager.loadKDString("参与人", "SetParticipantFunction_18", "bos-wf-formplugin");
    }

    StringBuilder msg = new StringBuilder();
    // Success is still returned when no id matched, but with a message saying nothing was deleted
    // and without the refresh flag.
    if (removal.getRemovedCount() == 0) {
      // 传入的 ID 都未在节点中找到，明确提示未执行任何删除
      msg.append(String.format(ResManager.loadKDString(
          "未找到指定ID的%s，未执行删除。请确认 targetParticipantIds 是否正确",
          "SetParticipantFunction_27", "bos-wf-formplugin"), targetLabel));
    } else {
      msg.append(String.format(ResManager.loadKDString(
          "已成功删除%1$s节点的%2$d位%3$s：%4$s",
          "SetParticipantFunction_28", "bos-wf-formplugin"),
          nodeName, removal.getRemovedCount(), targetLabel,
          String.join("、", removal.getRemovedDescriptions())));
      context.setRefreshCtr(true);
    }
    // 部分 ID 未命中的提示
    if (!removal.getNotFoundIds().isEmpty()) {
      // Example: ids [7, 9] where only 7 matched give the deleted-entries text, then a semicolon
      // and the ignored-ids line listing 9.
      List<String> idStrs = new ArrayList<>(4);
      for (Long id : removal.getNotFoundIds()) {
        idStrs.add(String.valueOf(id));
      }
      msg.append("；");
      msg.append(String.format(ResManager.loadKDString(
          "以下ID未在节点%1$s中找到，已忽略：%2$s",
          "SetParticipantFunction_29", "bos-wf-formplugin"), targetLabel, String.join(",", idStrs)));
    }
    String finalMsg = msg.toString();
    if (context.getChunkHandler() != null) {
      context.getChunkHandler().accept(finalMsg);
    }
    return FunctionResult.success(finalMsg);
  }

  /**
   * 按 ID 精准删除参与人/消息通知接收人条目。
   * 在 ExecutionContext 提供的流程模型上直接修改。
   */
  private RemovalResult removeParticipantsByIds(String nodeId, String nodeName,
                                                 List<Long> idsToRemove, String targetType,
                                                 String targetScope, String targetMessageId,
                                                 ExecutionContext context) {
    // Same model checks as applyParticipants, but failures come back as a RemovalResult so that
    // update can stop before adding.
    BpmnModel bpmnModel = context.getBpmnModel();
    if (bpmnModel == null) {
      return RemovalResult.fail(ResManager.loadKDString("无法获取流程模型", "SetParticipantFunction_12", "bos-wf-formplugin"));
    }
    FlowElement element = bpmnModel.getFlowElement(nodeId);
    // A node id that is not in the model also fails here, since null is not a UserTask.
    if (!(element instanceof UserTask)) {
      return RemovalResult.fail(String.format(ResManager.loadKDString("节点'%1$s'(%2$s)不是人工任务节点，不支持删除/修改参与人",
          "SetParticipantFunction_13", "bos-wf-formplugin"), nodeName, nodeId));
    }
    UserTask userTask = (UserTask) element;

    List<ParticipantModelEntityImpl> targetList;
    if ("messageReceiver".equals(targetType)) {
      if (targetScope == null || targetMessageId == null) {
        return RemovalResult.fail(ResManager.loadKDString("消息接收人模式需要提供 targetScope 和 targetMessageId 参数",
            "SetParticipantFunction_14", "bos-wf-formplugin"));
      }
      List<MessageSendModel> msgList = "inMsg".equals(targetScope) ? userTask.getInMsg() : userTask.getOutMsg();
      if (msgList == null || msgList.isEmpty()) {
        String inMsgLabel = ResManager.loadKDString("进入节点消息", "SetParticipantFunction_15_inMsg", "bos-wf-formplugin");
        String outMsgLabel = ResManager.loadKDString("离开节点消息", "SetParticipantFunction_15_outMsg", "bos-wf-formplugin");
        return RemovalResult.fail(String.format(ResManager.loadKDString("未找到%s列表",
            "SetParticipantFunction_16", "bos-wf-formplugin"),
            "inMsg".equals(targetScope) ? inMsgLabel : outMsgLabel));
      }
      MessageSendModel msg = findMessageById(msgList, targetMessageId);
      if (msg == null) {
        return RemovalResult.fail(String.format(ResManager.loadKDString(
            "未找到 messageId=%s 的消息通知条目", "SetParticipantFunction_17", "bos-wf-formplugin"), targetMessageId));
      }
      // The model's own list is changed in place through the iterator. Callers see the removal in
      // the BpmnModel held by the context; an update that adds nothing puts the entries back.
      targetList = msg.getReceiver();
    } else {
      // Unlike applyParticipants, no participant model is created here; a missing one leads to the
      // empty-list failure below.
      ParticipatantModel partModel = userTask.getParticipant();
      targetList = partModel != null ? partModel.getParticipant() : null;
    }

    // A missing or empty list is a failure rather than a not-found report, so delete and update
    // both stop here.
    if (targetList == null || targetList.isEmpty()) {
      return RemovalResult.fail(ResManager.loadKDString("节点当前无可删除的参与人条目",
          "SetParticipantFunction_30", "bos-wf-formplugin"));
    }

    // 用 id 精准匹配删除，命中的 id 记录下来，用来判断 notFound
    Set<Long> idSet = new HashSet<>(idsToRemove);
    // The snapshot is taken before removing so restoreUnlessAdded can put back the same entries in
    // their original order.
    List<ParticipantModelEntityImpl> entriesBefore = new ArrayList<>(targetList);
    Set<Long> matchedIds = new HashSet<>(4);
    List<String> removedDescriptions = new ArrayList<>(8);
    // Entries are removed through the iterator so the list can change while it is being scanned;
    // entries with a null id never match.
    Iterator<ParticipantModelEntityImpl> it = targetList.iterator();
    while (it.hasNext()) {
      ParticipantModelEntityImpl entry = it.next();
      Long entryId = entry.getId();
      if (entryId != null && idSet.contains(entryId)) {
        removedDescriptions.add(buildEntryDescription(entry));
        matchedIds.add(entryId);
        it.remove();
      }
    }
    List<Long> notFoundIds = new ArrayList<>(4);
    // Unmatched ids are reported in input order, duplicates included. Example: ids [7, 9, 9]
    // against entries 7 and 8 remove 7 and report 9 twice.
    for (Long id : idsToRemove) {
      if (!matchedIds.contains(id)) {
        notFoundIds.add(id);
      }
    }
    RemovalResult removal = RemovalResult.ok(removedDescriptions, notFoundIds);
    // The list and snapshot are attached only on success, which is the only case in which update
    // calls restoreUnlessAdded.
    removal.targetList = targetList;
    removal.entriesBefore = entriesBefore;
    return removal;
  }

  /**
   * 解析 targetParticipantIds 参数，兼容数字/字符串 JSON 值
   */
  private List<Long> parseTargetParticipantIds(JsonNode args) {
    List<Long> list = new ArrayList<>(8);
    JsonNode idsNode = args.get("targetParticipantIds");
    // A missing or non-array value yields an empty list, which both update and delete reject.
    if (idsNode == null || !idsNode.isArray()) {
      return list;
    }
    for (int i = 0; i < idsNode.size(); i++) {
      JsonNode item = idsNode.get(i);
      if (item == null || item.isNull()) continue;
      // Example: [12, " 34 ", "x", null] yields [12, 34]; "x" is logged and skipped, and null is
      // skipped silently. Decimals or values beyond the long range also fail Long.parseLong and
      // are skipped.
      String raw = item.isNumber() ? item.asText() : item.asText().trim();
      if (raw.isEmpty()) continue;
      try {
        list.add(Long.parseLong(raw));
      } catch (NumberFormatException e) {
        log.warn(ResManager.loadKDString("无法解析 targetParticipantIds 元素为 Long: {}",
            "SetParticipantFunction_32", "bos-wf-formplugin"), raw);
      }
    }
    return list;
  }

  /**
   * 组装参与人条目的描述字符串（value(type)），用于拼接到删除完成消息里。
   */
  private String buildEntryDescription(ParticipantModelEntityImpl entry) {
    // Example: value A and type role give A(role). An empty value falls back to the entry id, and
    // an empty type gives the value alone.
    if (entry == null) return "";
    String type = entry.getType();
    String value = entry.getValue();
    if (value == null || value.isEmpty()) {
      return String.valueOf(entry.getId());
    }
    if (type == null || type.isEmpty()) {
      return value;
    }
    return value + "(" + type + ")";
  }

}
