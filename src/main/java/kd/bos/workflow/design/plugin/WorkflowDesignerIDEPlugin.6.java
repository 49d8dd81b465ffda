package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.aimodeling.agent.BpmnAgentFactory;
import kd.bos.workflow.aimodeling.function.impl.participant.ParticipantTypeStrategy;
import kd.bos.workflow.aimodeling.function.impl.participant.ParticipantTypeStrategyRegistry;
import kd.bos.workflow.aimodeling.llm.client.LLMClient;
import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.aimodeling.llm.model.LLMResponse;
import kd.bos.workflow.aimodeling.session.SessionContext;
import kd.bos.workflow.aimodeling.session.SessionManager;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * Designer plugin that applies the results of AI chat dialogs to the BPMN model and reports each
 * applied change back to the chat and to the session history.
 */
public class WorkflowDesignerIDEPlugin extends AbstractWorkflowDesignerPlugin implements IValidateResult {

    /** AI 弹窗页面打开逻辑 */
    @FunctionalInterface
    private interface AiPageOpener {
        void open(JSONObject params);
    }

    /**
     * AI 回调状态处理器接口（设计器特有）—— 每个处理器按 actionId 注册，收到回调后独立处理该状态的业务逻辑。
     */
    private interface AiCallbackHandler {
        /** 该处理器对应的 actionId */
        String getActionId();

        /** 处理回调事件 */
        void handle(ClosedCallBackEvent event);

        /** 处理完配置弹窗后是否需要发送聊天回执，默认 true */
        default boolean shouldSendChatResponse() {
            return true;
        }

        /**
         * 获取处理成功后的回执消息文案。
         * 返回 null 表示使用默认文案。
         *
         * @return 回执消息文案，null 使用默认值
         */
        default String getSuccessMessage() {
            return null;
        }
    }

    /** AI 回调状态处理器注册表：actionId → handler，按注册顺序存储 */
    private final java.util.Map<String, AiCallbackHandler> aiCallbackRegistry = new java.util.LinkedHashMap<>();

    /** AI 弹窗页面注册表：actionId → AiPageOpener，有序存储 */
    private final java.util.Map<String, AiPageOpener> aiPageOpenerRegistry = new java.util.LinkedHashMap<>();

    /**
     * 压缩对话上下文：调用LLM总结历史对话，将摘要替换原始对话记录。
     */
    private void handleCompressContext() {
        try {
            BpmnAgentFactory factory = BpmnAgentFactory.getInstance();
            SessionManager sessionMgr = factory.getSessionManager();
            IFormView formView = getView();
            String sessionId = formView.getPageId();
            SessionContext ctx = sessionMgr.getSession(sessionId);
            // Without a session or with an empty history there is nothing to compress, so the
            // history is left as it is.
            if (ctx == null) {
                return;
            }
            List<LLMRequest.Message> history = ctx.getMessageHistory();
            if (history == null || history.isEmpty()) {
                return;
            }
            StringBuilder historyText = new StringBuilder();
            for (LLMRequest.Message msg : history) {
                String role = msg.getRole();
                String content = msg.getContent();
                // Messages with null or empty content are left out of the text, so only lines like
                // "[user]: ..." that carry text reach the summary.
                if (content != null && !content.isEmpty()) {
                    historyText.append("[").append(role).append("]: ").append(content).append("\n");
                }
            }
            LLMClient llmClient = factory.getLlmClientFactory().getClient("glm");
            String.format(ResManager.loadKDString("请用简洁的语言总结以下对话的核心内容（不超过200字）：\n\n%s",
                            "WorkflowDesignerIDEPlugin_64", "bos-wf-formplugin", new Object[0]),
                    historyText.toString());
            LLMResponse summaryResp = llmClient.chat(null);
            // If there is no response or it has no content, a fixed title replaces the history, so
            // the history is still cleared.
            String summary = summaryResp != null && summaryResp.getContent() != null ? summaryResp.getContent().trim()
                    : ResManager.loadKDString("对话历史摘要", "WorkflowDesignerIDEPlugin_65",
                    "bos-wf-formplugin", new Object[0]);
            // The session is saved only after the history is replaced. Any exception before this
            // line leaves the stored history unchanged and is not reported.
            ctx.cleanHistoryAndAppendSummary(summary);
            sessionMgr.saveSession(ctx);
        } catch (Exception e) {}
    }

    /**
     * 处理用户确认后的参与人设置：
     * 遍历已解析的参与人 + 用户选择的多个候选人，为每个明确候选人构建独立的参与者数据，
     * 通过策略模式或统一路径写入模型。
     */
    private void handleConfirmSetParticipant(JSONObject eventData) {
        String nodeId = eventData.getString("nodeId");
        String nodeName = eventData.getString("nodeName");
        if (WfUtils.isEmpty(nodeId)) {
            return;
        }
        // "orgData" wins over "resolvedOrgData". The chosen object is attached only to "role"
        // entries built from plain items, never to entries built by follow-up strategies.
        JSONObject orgData = eventData.getJSONObject("orgData");
        if (orgData == null) {
            orgData = eventData.getJSONObject("resolvedOrgData");
        }

        // Collection order is resolved items, then pending follow-ups, then selected items with a
        // followUpType, then plain selected items. Participants are saved and listed in the
        // receipt in this order.
        List<java.util.Map<String, Object>> allParticipantData = new ArrayList<>(10);

        JSONArray resolvedItems = eventData.getJSONArray("resolvedItems");
        if (resolvedItems != null) {
            for (int i = 0; i < resolvedItems.size(); i++) {
                JSONObject item = resolvedItems.getJSONObject(i);
                java.util.Map<String, Object> pData = buildParticipantDataFromItem(item);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    if ("role".equals(item.getString("type")) && orgData != null) {
                        JSONObject businessOrgFieldObj = new JSONObject(true);
                        businessOrgFieldObj.put("entityNumber", "bos_org");
                        businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
                        businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
                        businessOrgFieldObj.put("showName", orgData.getString("showName"));
                        pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
                    }
                    allParticipantData.add(pData);
                }
            }
        }

        JSONArray selectedItems = eventData.getJSONArray("selectedItems");
        JSONArray pendingFollowUpItems = eventData.getJSONArray("pendingFollowUpItems");

        // This call also removes the structured selections from selectedItems. It must run before
        // the loops below so those entries are not treated as candidates.
        java.util.Map<String, JSONObject> followUpSelections = extractFollowUpSelections(selectedItems);
        ParticipantTypeStrategyRegistry registry = ParticipantTypeStrategyRegistry.getInstance();

        if (pendingFollowUpItems != null) {
            for (int i = 0; i < pendingFollowUpItems.size(); i++) {
                JSONObject pendingItem = pendingFollowUpItems.getJSONObject(i);
                String followUpType = pendingItem.getString("followUpType");
                if (WfUtils.isEmpty(followUpType)) {
                    continue;
                }
                JSONObject followUpSelection = followUpSelections.get(followUpType);
                // A pending follow-up is skipped unless the user supplied a selection of the same
                // followUpType and a strategy exists for it.
                if (followUpSelection == null) {
                    continue;
                }
                ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
                if (strategy == null) {
                    continue;
                }
                java.util.Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(pendingItem, followUpSelection);
                if (pData != null) {
                    pData.put("_name", pendingItem.getString("name"));
                    allParticipantData.add(pData);
                }
            }
        }

        if (selectedItems != null) {
            List<JSONObject> itemsWithFollowUp = new ArrayList<>(10);
            // The loop runs backwards so that removing an entry does not shift entries not yet
            // visited. As a result itemsWithFollowUp holds them in reverse array order.
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                JSONObject item = selectedItems.getJSONObject(i);
                // Removed entries are still candidates with a "type"; structured selections were
                // already taken out above. This leaves only plain items for the final loop.
                if (WfUtils.isNotEmpty(item.getString("followUpType"))) {
                    itemsWithFollowUp.add(item);
                    selectedItems.remove(i);
                }
            }
            for (JSONObject item : itemsWithFollowUp) {
                String followUpType = item.getString("followUpType");
                ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
                if (strategy == null) {
                    continue;
                }
                JSONObject followUpSelection = followUpSelections.get(followUpType);
                if (followUpSelection == null) {
                    // With no matching structured selection, the item itself serves as the
                    // selection.
                    followUpSelection = item;
                }
                java.util.Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(item, followUpSelection);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    allParticipantData.add(pData);
                }
            }
        }

        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                JSONObject item = selectedItems.getJSONObject(i);
                java.util.Map<String, Object> pData = buildParticipantDataFromItem(item);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    if ("role".equals(item.getString("type")) && orgData != null) {
                        JSONObject businessOrgFieldObj = new JSONObject(true);
                        businessOrgFieldObj.put("entityNumber", "bos_org");
                        businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
                        businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
                        businessOrgFieldObj.put("showName", orgData.getString("showName"));
                        pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
                    }
                    allParticipantData.add(pData);
                }
            }
        }

        // If nothing could be built, the model is not touched and no receipt is sent.
        if (allParticipantData.isEmpty()) {
            return;
        }

        // Each save takes the JSON returned by the previous one, so all participants build up in
        // one string. The view is refreshed once at the end.
        String modelJson = getGraphModel().getBpmnModelJson();

        StringBuilder nameDesc = new StringBuilder();
        for (java.util.Map<String, Object> participantData : allParticipantData) {
            participantData.put("id", System.currentTimeMillis());
            modelJson = ParticipantConfigureHelper.saveParticipantToModelJson(
                    modelJson, nodeId, participantData, "operation_add", -1);
            if (nameDesc.length() > 0) {
                nameDesc.append("、");
            }
            // The label falls back from "_name" to "value" to an empty string.
            String displayName = String.valueOf(participantData.getOrDefault("_name",
                    participantData.getOrDefault("value", "")));
            String type = String.valueOf(participantData.getOrDefault("type", ""));
            nameDesc.append(displayName).append("(")
                    .append(getParticipantTypeLabel(type)).append(")");
        }

        this.initGraphModel(modelJson);
        this.cacheModelJson(modelJson);
        this.setDataChanged();

        String message = String.format(
                ResManager.loadKDString("已成功设置%1$s节点的参与人为：%2$s",
                        "WorkflowDesignerIDEPlugin_56", "bos-wf-formplugin", new Object[0]),
                WfUtils.isNotEmpty(nodeName) ? nodeName : nodeId, nameDesc.toString());
        sendChatResponse(message);
    }

    /**
     * 处理用户确认后的传阅参与人设置，逻辑与 handleConfirmSetParticipant 类似，
     * 但调用传阅参与人保存接口（会先清除已有传阅参与，再添加新参与）。
     */
    private void handleConfirmSetCirculate(JSONObject eventData) {
        String nodeId = eventData.getString("nodeId");
        String nodeName = eventData.getString("nodeName");
        if (WfUtils.isEmpty(nodeId)) {
            return;
        }
        JSONObject orgData = eventData.getJSONObject("orgData");
        if (orgData == null) {
            orgData = eventData.getJSONObject("resolvedOrgData");
        }

        List<java.util.Map<String, Object>> allParticipantData = new ArrayList<>(10);

        JSONArray resolvedItems = eventData.getJSONArray("resolvedItems");
        if (resolvedItems != null) {
            for (int i = 0; i < resolvedItems.size(); i++) {
                JSONObject item = resolvedItems.getJSONObject(i);
                java.util.Map<String, Object> pData = buildParticipantDataFromItem(item);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    if ("role".equals(item.getString("type")) && orgData != null) {
                        JSONObject businessOrgFieldObj = new JSONObject(true);
                        businessOrgFieldObj.put("entityNumber", "bos_org");
                        businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
                        businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
                        businessOrgFieldObj.put("showName", orgData.getString("showName"));
                        pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
                    }
                    allParticipantData.add(pData);
                }
            }
        }

        JSONArray selectedItems = eventData.getJSONArray("selectedItems");
        JSONArray pendingFollowUpItems = eventData.getJSONArray("pendingFollowUpItems");

        java.util.Map<String, JSONObject> followUpSelections = extractFollowUpSelections(selectedItems);
        ParticipantTypeStrategyRegistry registry = ParticipantTypeStrategyRegistry.getInstance();

        if (pendingFollowUpItems != null) {
            for (int i = 0; i < pendingFollowUpItems.size(); i++) {
                JSONObject pendingItem = pendingFollowUpItems.getJSONObject(i);
                String followUpType = pendingItem.getString("followUpType");
                if (WfUtils.isEmpty(followUpType)) {
                    continue;
                }
                JSONObject followUpSelection = followUpSelections.get(followUpType);
                if (followUpSelection == null) {
                    continue;
                }
                ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
                if (strategy == null) {
                    continue;
                }
                java.util.Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(pendingItem, followUpSelection);
                if (pData != null) {
                    pData.put("_name", pendingItem.getString("name"));
                    allParticipantData.add(pData);
                }
            }
        }

        if (selectedItems != null) {
            List<JSONObject> itemsWithFollowUp = new ArrayList<>(10);
            for (int i = selectedItems.size() - 1; i >= 0; i--) {
                JSONObject item = selectedItems.getJSONObject(i);
                if (WfUtils.isNotEmpty(item.getString("followUpType"))) {
                    itemsWithFollowUp.add(item);
                    selectedItems.remove(i);
                }
            }
            for (JSONObject item : itemsWithFollowUp) {
                String followUpType = item.getString("followUpType");
                ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
                if (strategy == null) {
                    continue;
                }
                JSONObject followUpSelection = followUpSelections.get(followUpType);
                if (followUpSelection == null) {
                    followUpSelection = item;
                }
                java.util.Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(item, followUpSelection);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    allParticipantData.add(pData);
                }
            }
        }

        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                JSONObject item = selectedItems.getJSONObject(i);
                java.util.Map<String, Object> pData = buildParticipantDataFromItem(item);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    if ("role".equals(item.getString("type")) && orgData != null) {
                        JSONObject businessOrgFieldObj = new JSONObject(true);
                        businessOrgFieldObj.put("entityNumber", "bos_org");
                        businessOrgFieldObj.put("parseInfo", orgData.getString("parseInfo"));
                        businessOrgFieldObj.put("selectType", orgData.getString("selectType"));
                        businessOrgFieldObj.put("showName", orgData.getString("showName"));
                        pData.put("businessOrgField", businessOrgFieldObj.toJSONString());
                    }
                    allParticipantData.add(pData);
                }
            }
        }

        if (allParticipantData.isEmpty()) {
            return;
        }

        String modelJson = getGraphModel().getBpmnModelJson();
        // Clearing happens only after the empty check above, so an empty result keeps the node's
        // current circulate participants.
        modelJson = ParticipantConfigureHelper.clearCirculateParticipantsInModelJson(modelJson, nodeId);

        StringBuilder nameDesc = new StringBuilder();
        for (java.util.Map<String, Object> participantData : allParticipantData) {
            participantData.put("id", System.currentTimeMillis());
            modelJson = ParticipantConfigureHelper.saveCirculateParticipantToModelJson(
                    modelJson, nodeId, participantData, "operation_add", -1);
            if (nameDesc.length() > 0) {
                nameDesc.append("、");
            }
            String displayName = String.valueOf(participantData.getOrDefault("_name",
                    participantData.getOrDefault("value", "")));
            String type = String.valueOf(participantData.getOrDefault("type", ""));
            nameDesc.append(displayName).append("(")
                    .append(getParticipantTypeLabel(type)).append(")");
        }

        this.initGraphModel(modelJson);
        this.cacheModelJson(modelJson);
        this.setDataChanged();

        String message = String.format(
                ResManager.loadKDString("已成功设置%1$s节点的传阅参与人为：%2$s",
                        "WorkflowDesignerIDEPlugin_57", "bos-wf-formplugin", new Object[0]),
                WfUtils.isNotEmpty(nodeName) ? nodeName : nodeId, nameDesc.toString());
        sendChatResponse(message);
    }

    /**
     * 从已解析的参与人项构建参与人数据对象
     */
    private java.util.Map<String, Object> buildParticipantDataFromItem(JSONObject item) {
        String type = item.getString("type");
        String id = item.getString("id");
        String name = item.getString("name");
        String number = item.getString("number");
        if (WfUtils.isEmpty(type) || WfUtils.isEmpty(id)) {
            return null;
        }
        ParticipantTypeStrategy strategy = ParticipantTypeStrategyRegistry.getInstance().getStrategy(type);
        if (strategy != null) {
            return strategy.buildParticipantDataFromFollowUp(item, null);
        }
        java.util.Map<String, Object> participantData = new java.util.HashMap<>();
        participantData.put("type", type);
        participantData.put("property", "participant");
        switch (type) {
            case "person":
                // For a person the id is the value and roleId is 0.
                participantData.put("value", id);
                participantData.put("roleId", 0);
                break;
            case "role":
                participantData.put("value", number);
                // For a role the number is the value and the id is parsed as roleId. A non-numeric
                // id throws NumberFormatException out of the calling handler before the model is
                // saved.
                participantData.put("roleId", Long.parseLong(id));
                break;
            case "position":
                participantData.put("value", number);
                participantData.put("roleId", 0);
                break;
            default:
                return null;
        }
        return participantData;
    }

    /**
     * 从 selectedItems 中提取结构化的 followUpSelection 数据。
     * followUpSelection 的特征是：有 followUpType 字段但没有 type 字段
     * （即不是一个带真实 type/id 的候选人对象，而是二次选择的结构化结果）。
     *
     * @return 以 followUpType 为 key 的 followUpSelection 映射，同时从 selectedItems 中移除这些元素
     */
    private java.util.Map<String, JSONObject> extractFollowUpSelections(JSONArray selectedItems) {
        java.util.Map<String, JSONObject> selections = new java.util.LinkedHashMap<>();
        if (selectedItems == null) {
            return selections;
        }
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            JSONObject item = selectedItems.getJSONObject(i);
            String followUpType = item.getString("followUpType");
            // Only entries without a "type" key count as selections. Candidates carrying a
            // followUpType stay in the array.
            if (WfUtils.isNotEmpty(followUpType) && !item.containsKey("type")) {
                selections.put(followUpType, item);
                selectedItems.remove(i);
            }
        }
        return selections;
    }

    /**
     * 获取参与人类型的中文标签
     */
    private String getParticipantTypeLabel(String type) {
        ParticipantTypeStrategy strategy = ParticipantTypeStrategyRegistry.getInstance().getStrategy(type);
        if (strategy != null) {
            return strategy.getTypeLabel();
        }
        switch (type) {
            case "person":
                return "人员";
            case "role":
                return "角色";
            case "position":
                return "岗位";
            case "relation":
                return "关系";
            default:
                return type;
        }
    }

    /**
     * 向 AI 聊天弹窗发送操作结果回执，通知前端设置操作已完成。
     * 同时将结果追加到会话历史，确保后续对话中 AI 状态与实际模型一致。
     */
    private void sendChatResponse(String message) {
        CustomControl chatControl = (CustomControl) getView().getControl("wfdesign_chat");
        if (chatControl != null) {
            java.util.Map<String, Object> responseData = new java.util.HashMap<>();
            responseData.put("status", true);
            responseData.put("message", message);
            responseData.put("continue", true);
            // The timestamp changes on every call, so two receipts with the same text still
            // differ.
            responseData.put("ts", System.currentTimeMillis());
            chatControl.setData(responseData);
        }

        // 将操作结果作为 assistant 消息追加到会话历史
        String sessionId = getView().getPageId();
        SessionManager sessionManager = BpmnAgentFactory.getInstance().getSessionManager();
        // getOrCreate ensures a session exists to record the message in.
        SessionContext sessionContext = sessionManager.getOrCreate(sessionId);
        // The appended hint marks the text as the result of a manual action, for the model reading
        // the history.
        String messageForLLM = message + "\n" + ResManager.loadKDString("(以上为用户手动操作的结果，请勿修改)",
                "WorkflowDesignerIDEPlugin_chatHint", "bos-wf-formplugin", new Object[0]);
        sessionContext.addAssistantMessage(messageForLLM);
        sessionManager.saveSession(sessionContext);
    }
}
