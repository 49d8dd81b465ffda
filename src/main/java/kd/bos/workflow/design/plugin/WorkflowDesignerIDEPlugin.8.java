package kd.bos.workflow.design.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.SelectNodesModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.engine.WfUtils;

/**
 * 流程设计器插件
 */
public class WorkflowDesignerIDEPlugin extends AbstractWorkflowDesignerPlugin implements IValidateResult {
    

    //#region Inner Classes - AI Callback Handlers
    /**
     * AI 回调处理器接口
     * <p>
     * 用于统一 AI 打开的弹窗的关闭回调处理。
     * </p>
     */
    private interface AiCallbackHandler {
        /**
         * 获取回调标识符
         *
         * @return 回调ID，如 "aiOrgFilterCallBack"
         */
        String getActionId();

        /**
         * 处理弹窗关闭回调
         *
         * @param evt 弹窗关闭事件
         */
        void handle(ClosedCallBackEvent evt);

        /**
         * 是否需要发送对话消息，默认返回 true
         *
         * @return true-发送消息，false-不发送
         */
        default boolean shouldSendChatResponse() {
            // Handlers that send their own messages, or none, return false.
            return true;
        }

        /**
         * 获取成功提示消息
         *
         * @return 成功消息，返回 null 则不设置特定消息
         */
        default String getSuccessMessage() {
            // Null means no handler-specific text is supplied.
            return null;
        }
    }

    /**
     * Map 类型属性设置回调处理器
     * <p>
     * 用于处理返回 Map 类型数据的属性设置。
     * 继承 {@link GenericPropertyCallbackHandler}，提供数据验证和提取逻辑。
     * </p>
     * <p>
     * <ul>
     *   <li>{@link #validateReturnData(Object)} - 验证返回数据是否为 Map</li>
     *   <li>{@link #extractPropertyValue(ClosedCallBackEvent)} - 提取 Map 数据</li>
     * </ul>
     * </p>
     */
    private class MapPropertyCallbackHandler extends GenericPropertyCallbackHandler {

        MapPropertyCallbackHandler(String nodeIdCacheKey, String nodeNameCacheKey,
                                   String propertyName, String successMessageTemplate) {
            super(nodeIdCacheKey, nodeNameCacheKey, propertyName, successMessageTemplate);
        }

        @Override
        protected boolean validateReturnData(Object returnData) {
            // Any Map passes, including an empty one.
            return returnData instanceof Map;
        }

        @Override
        protected Object extractPropertyValue(ClosedCallBackEvent evt) {
            return evt.getReturnData();
        }
    }

    /**
     * 条件属性设置回调处理器：返回空 Map 时清空属性，否则写入 Map 数据
     */
    private class ConditionalPropertyCallbackHandler extends MapPropertyCallbackHandler {

        ConditionalPropertyCallbackHandler(String nodeIdCacheKey, String nodeNameCacheKey,
                                           String propertyName, String successMessageTemplate) {
            super(nodeIdCacheKey, nodeNameCacheKey, propertyName, successMessageTemplate);
        }


        @Override
        public void handle(ClosedCallBackEvent evt) {
            Object returnData = evt.getReturnData();
            // Any non-Map return still clears the cached node keys, so a later callback cannot
            // pick up a stale node.
            if (!(returnData instanceof Map)) {
                cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
                return;
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) returnData;

            String nodeId = getPageCache().get(nodeIdCacheKey);
            if (WfUtils.isEmpty(nodeId)) {
                cleanupPageCache(nodeIdCacheKey, nodeNameCacheKey);
                return;
            }

            resolvedNodeName = getPageCache().get(nodeNameCacheKey);

            executeGraphModelUpdate(nodeId, nodeIdCacheKey, nodeNameCacheKey, graphModel ->{
                GraphCell cell = graphModel.getGraphCell(nodeId);
                String stencilType = cell.getStencil().getId();
                // An empty map clears the property by writing null, rather than storing an empty
                // map.
                if (data.isEmpty()) {
                    graphModel.setProperty(nodeId, stencilType, propertyName, null);
                } else {
                    graphModel.setProperty(nodeId, stencilType, propertyName, data);
                }
            });

        }
    }

    /**
     * 显示信息设置回调处理器
     * <p>
     * 处理 aiSetDisplayInfoCallBack 回调，设置节点的参与人显示信息。
     * 数据格式：{settingValue: "displayInfo字符串"}
     * </p>
     * <p>
     * 同时设置 displaySetting 标识为 true。
     * </p>
     */
    private class DisplayInfoCallbackHandler implements AiCallbackHandler {
        private String resolvedNodeName;

        @Override
        public String getActionId() {
            return "aiSetDisplayInfoCallBack";
        }

        @Override
        public String getSuccessMessage() {
            // The node name is inserted only when one was cached. Otherwise a generic message
            // without a node name is used.
            if (WfUtils.isNotEmpty(resolvedNodeName)) {
                return String.format(
                        ResManager.loadKDString("已成功设置%1$s节点的参与人显示信息",
                                "WorkflowDesignerIDEPlugin_50", "bos-wf-formplugin", new Object[0]),
                        resolvedNodeName);
            }
            return ResManager.loadKDString("已成功设置参与人显示信息",
                    "WorkflowDesignerIDEPlugin_73", "bos-wf-formplugin", new Object[0]);
        }

        @Override
        public void handle(ClosedCallBackEvent evt) {
            Object returnData = evt.getReturnData();
            if (!(returnData instanceof Map)) {
                return;
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) returnData;

            // The cast throws ClassCastException if settingValue is not a String. A missing key
            // gives null, and null is then written as displayInfo.
            String value = (String) data.get("settingValue");
            String nodeId = getPageCache().get("aiDisplayInfoNodeId");

            if (WfUtils.isEmpty(nodeId)) {
                cleanupPageCache("aiDisplayInfoNodeId", "aiDisplayInfoNodeName");
                return;
            }

            // Read before the cache is cleaned up, because getSuccessMessage uses this field after
            // handle returns.
            resolvedNodeName = getPageCache().get("aiDisplayInfoNodeName");

            GraphModel graphModel = getGraphModel();
            GraphCell cell = graphModel.getGraphCell(nodeId);
            // The node may have been removed while the dialog was open. Without this check,
            // getStencil would fail on a null cell.
            if (cell == null) {
                cleanupPageCache("aiDisplayInfoNodeId", "aiDisplayInfoNodeName");
                return;
            }

            String stencilType = cell.getStencil().getId();
            graphModel.setProperty(nodeId, stencilType, "displayInfo", value);
            // Written together with displayInfo, so the node is always marked as having a display
            // setting.
            graphModel.setProperty(nodeId, stencilType, "displaySetting", true);

            // The model is serialized again and the graph model rebuilt from it. getGraphModel is
            // then called after initGraphModel, so aiModingUpdateControl receives the rebuilt
            // model and not the one edited above.
            String updatedModelJson = graphModel.getBpmnModelJson();
            initGraphModel(updatedModelJson);
            cacheModelJson(updatedModelJson);
            setDataChanged();
            BpmnModel bpmnModel = getGraphModel().getBpmnModel();
            aiModingUpdateControl(bpmnModel);

            cleanupPageCache("aiDisplayInfoNodeId", "aiDisplayInfoNodeName");
        }
    }

    /**
     * 参与人基础回调处理器
     * <p>
     * 封装参与人设置的公共逻辑，包括：
     * <ul>
     *   <li>缓存读取和清理（节点ID、名称）</li>
     *   <li>成功消息生成</li>
     *   <li>BpmnModel 更新和保存</li>
     * </ul>
     * </p>
     * <p>
     * 子类需要实现：
     * <ul>
     *   <li>{@link #getNodeIdCacheKey()} - 返回节点ID的缓存键</li>
     *   <li>{@link #getNodeNameCacheKey()} - 返回节点名称的缓存键</li>
     *   <li>{@link #saveToModelJson(String, String, Map)} - 将参与人数据保存到 modelJson</li>
     * </ul>
     * </p>
     */
    private abstract class ParticipantBaseCallbackHandler implements AiCallbackHandler {
        /**
         * 解析后的节点名称，用于成功消息
         */
        protected String resolvedNodeName;

        /**
         * 获取节点ID的缓存键
         *
         * @return 缓存键
         */
        protected abstract String getNodeIdCacheKey();

        /**
         * 获取节点名称的缓存键
         *
         * @return 缓存键
         */
        protected abstract String getNodeNameCacheKey();

        /**
         * 获取成功消息文本模板
         *
         * @return 成功消息模板，可含节点名称占位符
         */
        protected abstract String getSuccessMessageText();

        /**
         * 将参与人数据保存到 modelJson
         *
         * @param modelJson   当前流程模型 JSON
         * @param nodeId      节点ID
         * @param participant 参与人数据
         * @return 更新后的 modelJson
         */
        protected abstract String saveToModelJson(String modelJson, String nodeId, Map<String, Object> participant);

        @Override
        public String getSuccessMessage() {
            if (WfUtils.isNotEmpty(resolvedNodeName)) {
                // If the template has no %1$s, String.format ignores the extra argument and
                // returns the text unchanged. The coordinate-participant message works this way.
                return String.format(getSuccessMessageText(), resolvedNodeName);
            }
            return getSuccessMessageText();
        }

        @Override
        public void handle(ClosedCallBackEvent evt) {
            Object returnData = evt.getReturnData();
            if (!(returnData instanceof Map)) {
                return;
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> participantData = (Map<String, Object>) returnData;

            String nodeId = getPageCache().get(getNodeIdCacheKey());
            // A missing node id leaves the cache untouched and the model unchanged.
            if (WfUtils.isEmpty(nodeId)) {
                return;
            }

            // Kept in a field before cleanup so getSuccessMessage can still name the node after
            // the cache keys are removed.
            resolvedNodeName = getPageCache().get(getNodeNameCacheKey());

            // 获取当前 modelJson
            String modelJson = getGraphModel().getBpmnModelJson();

            // 保存参与人数据
            String updatedModelJson = saveToModelJson(modelJson, nodeId, participantData);

            // 更新图模型
            initGraphModel(updatedModelJson);
            // Runs after initGraphModel so the cached JSON and the rebuilt graph come from the
            // same string.
            cacheModelJson(updatedModelJson);
            setDataChanged();

            // 清理缓存
            cleanupPageCache(getNodeIdCacheKey(), getNodeNameCacheKey());
        }
    }

    /**
     * 参与人设置回调处理器
     * <p>
     * 处理 aiSetParticipantCallBack 回调，设置节点的审批参与人。
     * </p>
     */
    private class ParticipantCallbackHandler extends ParticipantBaseCallbackHandler {
        @Override
        public String getActionId() {
            return "aiSetParticipantCallBack";
        }

        @Override
        protected String getNodeIdCacheKey() {
            return "aiParticipantNodeId";
        }

        @Override
        protected String getNodeNameCacheKey() {
            return "aiParticipantNodeName";
        }

        @Override
        protected String getSuccessMessageText() {
            return ResManager.loadKDString("已成功设置%1$s节点的参与人",
                    "WorkflowDesignerIDEPlugin_40", "bos-wf-formplugin", new Object[0]);
        }

        @Override
        protected String saveToModelJson(String modelJson, String nodeId, Map<String, Object> participant) {
            return ParticipantConfigureHelper.saveParticipantToModelJson(modelJson, nodeId, participant,
                    "operation_add", -1);
        }
    }

    /**
     * 传阅参与人设置回调处理器
     * <p>
     * 处理 aiSetCirculateParticipantCallBack 回调，设置节点的传阅参与人。
     * </p>
     */
    private class CirculateParticipantCallbackHandler extends ParticipantBaseCallbackHandler {
        @Override
        public String getActionId() {
            return "aiSetCirculateParticipantCallBack";
        }

        @Override
        protected String getNodeIdCacheKey() {
            return "aiCirculateParticipantNodeId";
        }

        @Override
        protected String getNodeNameCacheKey() {
            return "aiCirculateParticipantNodeName";
        }

        @Override
        protected String getSuccessMessageText() {
            return ResManager.loadKDString("已成功设置%1$s节点的传阅参与人",
                    "WorkflowDesignerIDEPlugin_41", "bos-wf-formplugin", new Object[0]);
        }

        @Override
        protected String saveToModelJson(String modelJson, String nodeId, Map<String, Object> participant) {
            return ParticipantConfigureHelper.saveCirculateParticipantToModelJson(modelJson, nodeId, participant,
                    "operation_add", -1);
        }
    }

    /**
     * 协办参与人设置回调处理器
     * <p>
     * 处理 aiSetAutoCoordinateParticipantCallBack 回调，设置节点的协办参与人。
     * </p>
     */
    private class AutoCoordinateParticipantCallbackHandler extends ParticipantBaseCallbackHandler {
        @Override
        public String getActionId() {
            return "aiSetAutoCoordinateParticipantCallBack";
        }

        @Override
        protected String getNodeIdCacheKey() {
            return "aiAutoCoordinateParticipantNodeId";
        }

        @Override
        protected String getNodeNameCacheKey() {
            return "aiAutoCoordinateParticipantNodeName";
        }

        @Override
        protected String getSuccessMessageText() {
            // No placeholder here, so the node name is never shown even when it is cached.
            return ResManager.loadKDString("已成功设置协办参与人",
                    "WorkflowDesignerIDEPlugin_42", "bos-wf-formplugin", new Object[0]);
        }

        @Override
        protected String saveToModelJson(String modelJson, String nodeId, Map<String, Object> participant) {
            return ParticipantConfigureHelper.saveAutoCoordinateParticipantToModelJson(modelJson, nodeId, participant,
                    "operation_add", -1);
        }
    }

    /**
     * 消息接收方设置回调处理器
     * <p>
     * 处理 aiSetMessageReceiverCallBack 回调，设置消息接收方的参与人。
     * 与普通参与人设置不同，此回调需要额外的上下文（节点ID、目标范围、目标消息ID）。
     * </p>
     */
    private class MessageReceiverCallbackHandler implements AiCallbackHandler {
        @Override
        public String getActionId() {
            return "aiSetMessageReceiverCallBack";
        }

        @Override
        public String getSuccessMessage() {
            return null;
        }

        /**
         * This handler never sends a chat message, whether or not the save succeeds.
         */
        @Override
        public boolean shouldSendChatResponse() {
            return false;
        }

        @Override
        public void handle(ClosedCallBackEvent evt) {
            Object returnData = evt.getReturnData();
            if (!(returnData instanceof Map)) {
                return;
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> participantData = (Map<String, Object>) returnData;

            String nodeId = getPageCache().get("aiMessageReceiverNodeId");
            String targetScope = getPageCache().get("aiMessageReceiverTargetScope");
            String targetMessageId = getPageCache().get("aiMessageReceiverTargetMessageId");

            // All three context values must be cached. If any is missing, nothing is saved and the
            // cache is left as it was.
            if (WfUtils.isEmpty(nodeId) || WfUtils.isEmpty(targetScope) || WfUtils.isEmpty(targetMessageId)) {
                return;
            }

            // 获取当前 modelJson
            String modelJson = getGraphModel().getBpmnModelJson();

            // 设置 id
            participantData.put("id", System.currentTimeMillis());

            // 保存参与人数据到 modelJson
            String updatedModelJson = ParticipantConfigureHelper.saveMessageReceiverParticipantToModelJson(
                    modelJson, nodeId, targetScope, targetMessageId, participantData,
                    "operation_add", -1);

            // 更新图模型
            initGraphModel(updatedModelJson);
            cacheModelJson(updatedModelJson);
            setDataChanged();

            // Also removes the node-name key, although this handler never reads it.
            cleanupPageCache("aiMessageReceiverNodeId", "aiMessageReceiverNodeName",
                    "aiMessageReceiverTargetScope", "aiMessageReceiverTargetMessageId");
        }
    }

    /**
     * 决策项设置回调处理器
     * <p>
     * 处理 aiSetDecisionOptionsCallBack 回调，设置审批/会审节点的决策项列表。
     * 回调数据格式：{decisionOptions: [{id, number, name, auditType, decisionScene, defaultDecision, rejectOptions}]}
     * </p>
     */
    private class DecisionOptionsCallbackHandler implements AiCallbackHandler {
        @Override
        public String getActionId() {
            return "aiSetDecisionOptionsCallBack";
        }

        @Override
        public boolean shouldSendChatResponse() {
            // 消息发送由 handleAiSetDecisionOptionsCallBack 方法处理
            return false;
        }

        @Override
        public String getSuccessMessage() {
            // 消息发送由 handleAiSetDecisionOptionsCallBack 方法处理
            return null;
        }

        @Override
        public void handle(ClosedCallBackEvent evt) {
            // Message sending lives in the delegate, which is why both chat defaults are turned
            // off above.
            handleAiSetDecisionOptionsCallBack(evt);
        }
    }

    /**
     * 组织选择回调处理器
     * <p>
     * 处理 aiOrgFilterCallBack 回调，交由 handleAiOrgFilterCallBack 方法处理。
     * </p>
     */
    private class OrgFilterCallbackHandler implements AiCallbackHandler {
        @Override
        public String getActionId() {
            return "aiOrgFilterCallBack";
        }

        @Override
        public boolean shouldSendChatResponse() {
            return false;
        }

        @Override
        public String getSuccessMessage() {
            return null;
        }

        @Override
        public void handle(ClosedCallBackEvent evt) {
            // Chat output is left to handleAiOrgFilterCallBack, so both defaults are turned off.
            handleAiOrgFilterCallBack(evt);
        }
    }


    //#endregion

    private void openDecisionOptionsPage(String nodeId, String nodeName) {
        BpmnModel bpmnModel = getGraphModel().getBpmnModel();
        FlowElement element = bpmnModel.getFlowElement(nodeId);
        // Opens nothing for nodes that are not user tasks.
        if (!(element instanceof UserTask)) {
            return;
        }
        UserTask userTask = (UserTask) element;

        String modelJson = getGraphModel().getBpmnModelJson();

        // 1. Construct List value
        List<Map<String, Object>> values = new ArrayList<>(10);
        List<DecisionOption> existing = userTask.getDecisionOptions();
        if (existing != null) {
            for (DecisionOption opt : existing) {
                Map<String, Object> item = new HashMap<>();
                item.put("id", opt.getId());
                item.put("number", opt.getNumber());
                item.put("name", opt.getName());
                item.put("auditType", opt.getAuditType());
                item.put("decisionScene", opt.getDecisionScene());
                item.put("defaultDecision", opt.isDefaultDecision());

                if (opt.getRejectOptions() != null) {
                    List<Map<String, Object>> rejectList = new ArrayList<>(10);
                    for (SelectNodesModel snm : opt.getRejectOptions()) {
                        Map<String, Object> rMap = new HashMap<>();
                        rMap.put("itemId", snm.getItemId());
                        rMap.put("name", snm.getName());
                        rejectList.add(rMap);
                    }
                    item.put("rejectOptions", rejectList);
                }
                values.add(item);
            }
        }

        // 2. Construct Context
        Map<String, Object> context = new HashMap<>();
        context.put("model", modelJson);

        Map<String, Object> nodeProperties = new HashMap<>();
        nodeProperties.put("itemId", nodeId);
        context.put("nodeProperties", nodeProperties);

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wf_decisionitempage");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setShowTitle(true);

        parameter.setCustomParam("context", context);
        parameter.setCustomParam("value", values);
        // This action id must equal DecisionOptionsCallbackHandler.getActionId for the close event
        // to reach that handler.
        parameter.setCloseCallBack(new CloseCallBack(this, "aiSetDecisionOptionsCallBack"));

        // The cache must be written before the dialog opens, because the close callback finds the
        // node only through these keys. The keys must match the ones read in
        // handleAiSetDecisionOptionsCallBack.
        getPageCache().put("aiDecisionNodeId", nodeId);
        getPageCache().put("aiDecisionNodeName", nodeName);

        getView().showForm(parameter);
    }

    /**
     * 处理决策项设置回调
     *
     * @param evt 弹窗关闭事件
     */
    private void handleAiSetDecisionOptionsCallBack(ClosedCallBackEvent evt) {
        Object returnData = evt.getReturnData();
        if (!(returnData instanceof Map)) {
            return;
        }

        String nodeId = getPageCache().get("aiDecisionNodeId");
        String nodeName = getPageCache().get("aiDecisionNodeName");

        if (WfUtils.isEmpty(nodeId)) {
            return;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) returnData;
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> decisionOptionsList = (List<Map<String, Object>>) data.get("decisionOptions");

        // A missing or empty list changes nothing, so the decision options cannot be cleared to
        // none through this path. The cached node id and name stay in place until the next open
        // overwrites them.
        if (decisionOptionsList == null || decisionOptionsList.isEmpty()) {
            return;
        }

        BpmnModel bpmnModel = getGraphModel().getBpmnModel();
        FlowElement element = bpmnModel.getFlowElement(nodeId);

        // The element is looked up again by id, because the model may have changed while the
        // dialog was open. The opener accepts any UserTask, but only an AuditTask is written here;
        // any other type gets a chat message and no change.
        if (!(element instanceof AuditTask)) {
            sendChatResponse(ResManager.loadKDString("只能给审批节点/会审节点设置决策项",
                    "WorkflowDesignerIDEPlugin_55", "bos-wf-formplugin", new Object[0]));
            return;
        }

        AuditTask auditTask = (AuditTask) element;
        List<DecisionOption> newOptions = new ArrayList<>(10);

        StringBuilder nameDesc = new StringBuilder();

        for (Map<String, Object> item : decisionOptionsList) {
            DecisionOption option = new DecisionOption();
            // getOrDefault falls back to the current time only when the "id" key is absent, so a
            // new option gets a millisecond timestamp such as "1700000000000" as its id.
            option.setId(String.valueOf(item.getOrDefault("id", String.valueOf(System.currentTimeMillis()))));
            option.setNumber(String.valueOf(item.getOrDefault("number", "")));
            option.setName(String.valueOf(item.getOrDefault("name", "")));
            option.setAuditType(String.valueOf(item.getOrDefault("auditType", "")));
            option.setDecisionScene(String.valueOf(item.getOrDefault("decisionScene", "")));
            // Handle boolean safely
            Object def = item.get("defaultDecision");
            // Only a real Boolean counts; a string such as "true", a number or a missing value all
            // give false.
            option.setDefaultDecision(def instanceof Boolean ? (Boolean) def : false);

            Object rejectOptionsObj = item.get("rejectOptions");
            if (rejectOptionsObj instanceof List) {
                @SuppressWarnings("unchecked")
                List<Map<String, Object>> rejectList = (List<Map<String, Object>>) rejectOptionsObj;
                List<SelectNodesModel> rejectOptions = new ArrayList<>(10);
                for (Map<String, Object> rMap : rejectList) {
                    SelectNodesModel snm = new SelectNodesModel();
                    snm.setItemId(String.valueOf(rMap.getOrDefault("itemId", "")));
                    snm.setName(String.valueOf(rMap.getOrDefault("name", "")));
                    rejectOptions.add(snm);
                }
                option.setRejectOptions(rejectOptions);
            }

            newOptions.add(option);

            // Joins names with "、", e.g. options named A and B give "A、B" in the feedback message.
            if (nameDesc.length() > 0) {
                nameDesc.append("、");
            }
            nameDesc.append(option.getName());
        }

        // Replaces the whole list, so options left out of the returned data are dropped from the
        // node.
        auditTask.setDecisionOptions(newOptions);

        // Update graph model
        afterModeing(bpmnModel);

        // Feedback
        String message = String.format(
                ResManager.loadKDString("已成功设置%1$s节点的决策项：%2$s",
                        "WorkflowDesignerIDEPlugin_59", "bos-wf-formplugin", new Object[0]),
                WfUtils.isNotEmpty(nodeName) ? nodeName : nodeId,
                nameDesc.toString());
        sendChatResponse(message);

        // The cache is cleared only on the success path.
        getPageCache().remove("aiDecisionNodeId");
        getPageCache().remove("aiDecisionNodeName");
    }

}
