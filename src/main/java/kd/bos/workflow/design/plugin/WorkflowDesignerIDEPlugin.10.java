package kd.bos.workflow.design.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.workflow.aimodeling.function.impl.participant.ParticipantTypeStrategy;
import kd.bos.workflow.aimodeling.function.impl.participant.ParticipantTypeStrategyRegistry;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.SelectNodesModel;
import kd.bos.workflow.bpmn.model.UserTask;
import kd.bos.workflow.design.plugin.validate.IValidateResult;
import kd.bos.workflow.design.util.ParticipantConfigureHelper;
import kd.bos.workflow.engine.WfUtils;

public class WorkflowDesignerIDEPlugin extends AbstractWorkflowDesignerPlugin implements IValidateResult {

    /**
     * 处理用户确认设置决策选项事件
     *
     * @param eventData 前端传来的事件数据（包含 nodeId、nodeName、operationType、decisions 或 pendingDecisions 等）
     */
    private void handleConfirmSetDecisionOptions(JSONObject eventData) {
        String nodeId = eventData.getString("nodeId");
        String nodeName = eventData.getString("nodeName");
        String operationType = eventData.getString("operationType");

        if (WfUtils.isEmpty(nodeId)) {
            return;
        }

        // 1. 获取节点对象
        BpmnModel bpmnModel = getGraphModel().getBpmnModel();
        FlowElement element = bpmnModel.getFlowElement(nodeId);
        if (!(element instanceof UserTask)) {
            return;
        }
        UserTask userTask = (UserTask) element;
        List<DecisionOption> existing = userTask.getDecisionOptions();

        // Only "add" is handled. Any other operation type returns without touching the node.
        if (!"add".equals(operationType)) {
            return;
        }

        // 2. 解析决策数据
        JSONArray decisionsArray = eventData.getJSONArray("decisions");
        boolean overwriteDuplicates = eventData.getBooleanValue("overwriteDuplicates");

        JSONArray resolvedDecisions = eventData.getJSONArray("resolvedDecisions");
        JSONArray pendingDecisions = eventData.getJSONArray("pendingDecisions");
        JSONArray selectedItems = eventData.getJSONArray("selectedItems");

        // 收集所有待添加的决策
        List<JSONObject> allDecisions = new ArrayList<>(10);

        // A non-empty "decisions" array takes precedence. In that case resolvedDecisions and
        // pendingDecisions are ignored entirely.
        if (decisionsArray != null && !decisionsArray.isEmpty()) {
            for (int i = 0; i < decisionsArray.size(); i++) {
                allDecisions.add(decisionsArray.getJSONObject(i));
            }
        } else {
            // 已解析的决策直接加入
            if (resolvedDecisions != null) {
                for (int i = 0; i < resolvedDecisions.size(); i++) {
                    allDecisions.add(resolvedDecisions.getJSONObject(i));
                }
            }

            // 待解析的决策需要与用户选择的节点关联
            if (pendingDecisions != null && selectedItems != null && !selectedItems.isEmpty()) {
                // With one pending decision, every selected node becomes one of its reject
                // targets. If no selected item yields an id, the decision is still added, but
                // without rejectNodeIds.
                if (pendingDecisions.size() == 1) {
                    // 单个待解析决策：将所有选中节点关联到该决策
                    JSONObject pending = pendingDecisions.getJSONObject(0);
                    JSONArray nodeIds = new JSONArray();
                    for (int i = 0; i < selectedItems.size(); i++) {
                        JSONObject selected = selectedItems.getJSONObject(i);
                        // The node id is taken from the top-level itemId first, then from the
                        // nested "data" object.
                        String selectedNodeId = selected.getString("itemId");
                        if (WfUtils.isEmpty(selectedNodeId)) {
                            JSONObject data = selected.getJSONObject("data");
                            if (data != null) {
                                selectedNodeId = data.getString("itemId");
                            }
                        }
                        if (WfUtils.isNotEmpty(selectedNodeId)) {
                            nodeIds.add(selectedNodeId);
                        }
                    }
                    if (!nodeIds.isEmpty()) {
                        pending.put("rejectNodeIds", nodeIds);
                        // Only fills in a scene when none was sent, so an explicit scene from the
                        // client is kept.
                        if (WfUtils.isEmpty(pending.getString("decisionScene"))) {
                            pending.put("decisionScene", "rejectToAllAuditNode");
                        }
                    }
                    allDecisions.add(pending);
                } else {
                    // 多个待解析决策：按索引一一对应
                    for (int i = 0; i < pendingDecisions.size(); i++) {
                        JSONObject pending = pendingDecisions.getJSONObject(i);
                        if (i < selectedItems.size()) {
                            JSONObject selected = selectedItems.getJSONObject(i);
                            String selectedNodeId = selected.getString("itemId");
                            if (WfUtils.isEmpty(selectedNodeId)) {
                                JSONObject data = selected.getJSONObject("data");
                                if (data != null) {
                                    selectedNodeId = data.getString("itemId");
                                }
                            }
                            if (WfUtils.isNotEmpty(selectedNodeId)) {
                                JSONArray nodeIds = new JSONArray();
                                nodeIds.add(selectedNodeId);
                                pending.put("rejectNodeIds", nodeIds);
                                if (WfUtils.isEmpty(pending.getString("decisionScene"))) {
                                    pending.put("decisionScene", "rejectToAllAuditNode");
                                }
                            }
                        }
                        allDecisions.add(pending);
                    }
                }
            }
        }

        if (allDecisions.isEmpty()) {
            return;
        }

        // 3. 同名决策覆盖逻辑
        if (overwriteDuplicates) {
            Set<String> newNames = new HashSet<>();
            for (JSONObject d : allDecisions) {
                String name = d.getString("name");
                if (WfUtils.isNotEmpty(name)) {
                    newNames.add(name);
                }
            }
            // Runs before any new option is added, so only options from before this event are
            // replaced. Existing options without a name are kept. Two new decisions with the same
            // name are both added.
            existing.removeIf(opt -> opt.getName() != null && newNames.contains(opt.getName()));
        }

        // 4. 逐条添加决策
        StringBuilder desc = new StringBuilder();
        for (JSONObject d : allDecisions) {
            // Passes the live list, so numbering also sees options added earlier in this same
            // loop. With no existing options, two approve decisions get "Consent" and then
            // "Consent2".
            DecisionOption option = buildDecisionOptionFromJson(d, existing, bpmnModel);

            // 处理默认决策唯一性
            if (option.isDefaultDecision()) {
                for (DecisionOption opt : existing) {
                    opt.setDefaultDecision(false);
                }
            }
            existing.add(option);

            if (desc.length() > 0) {
                desc.append("、");
            }
            desc.append(option.getName());
        }

        // 5. 更新画布
        afterModeing(bpmnModel);
        aiModingUpdateControl(bpmnModel);

        // 6. 回传成功消息
        String message = String.format(ResManager.loadKDString("已成功为%1$s节点添加决策项：%2$s", "WorkflowDesignerIDEPlugin_58", "bos-wf-formplugin",
                        new Object[0]),
                WfUtils.isNotEmpty(nodeName) ? nodeName : nodeId, desc.toString());
        sendChatResponse(message);
    }

    /**
     * 从 JSON 对象构建 DecisionOption 实体
     * <p>
     * JSON 格式示例：
     * {
     * "name": "通过",
     * "auditType": "approve",
     * "defaultDecision": true,
     * "rejectNodeIds": ["node_001", "node_002"]  // 仅退回类型需要
     * }
     */
    private DecisionOption buildDecisionOptionFromJson(JSONObject json, List<DecisionOption> existing,
                                                       BpmnModel bpmnModel) {
        DecisionOption option = new DecisionOption();

        // 1. 基本信息
        option.setId(String.valueOf(System.currentTimeMillis()));
        option.setName(json.getString("name"));

        // 2. 审批类型
        String auditType = json.getString("auditType");
        option.setAuditType(auditType);

        // 3. 是否默认决策
        Boolean defaultDecision = json.getBoolean("defaultDecision");
        // A missing or null flag counts as not default.
        option.setDefaultDecision(defaultDecision != null && defaultDecision);

        // 4. 决策场景
        String scene = json.getString("decisionScene");
        // Derives the scene only when the JSON has none. An audit type other than approve, reject
        // or terminate leaves the scene null.
        if (WfUtils.isEmpty(scene)) {
            if ("approve".equals(auditType)) {
                scene = "approve";
            } else if ("reject".equals(auditType)) {
                scene = "rejectToEditNode";
            } else if ("terminate".equals(auditType)) {
                scene = "terminate";
            }
        }
        option.setDecisionScene(scene);

        // 5. 设置编码
        String baseNumber;
        // auditType is checked before scene, so approve and terminate ignore the scene. Reject
        // with scene "rejectToEditNode" gets "RejectToEdit". Every other reject scene, and any
        // other audit type, gets "Reject".
        if ("approve".equals(auditType)) {
            baseNumber = "Consent";
        } else if ("terminate".equals(auditType)) {
            baseNumber = "Terminate";
        } else if ("rejectToEditNode".equals(scene)) {
            baseNumber = "RejectToEdit";
        } else {
            baseNumber = "Reject";
        }
        // 检查编码唯一性
        Set<String> existingNumbers = new HashSet<>();
        if (existing != null) {
            for (DecisionOption opt : existing) {
                if (opt.getNumber() != null) {
                    existingNumbers.add(opt.getNumber());
                }
            }
        }
        String number = baseNumber;
        // Suffixes start at 2. With "Reject" and "Reject2" taken, the next one is "Reject3".
        if (existingNumbers.contains(number)) {
            for (int i = 2; i < 100; i++) {
                String candidate = baseNumber + i;
                if (!existingNumbers.contains(candidate)) {
                    number = candidate;
                    break;
                }
            }
        }
        option.setNumber(number);

        // 6. 退回目标节点（仅退回类型）
        if ("reject".equals(auditType)) {
            JSONArray rejectNodeIds = json.getJSONArray("rejectNodeIds");
            if (rejectNodeIds != null && !rejectNodeIds.isEmpty()) {
                List<SelectNodesModel> rejectOptions = new ArrayList<SelectNodesModel>(10);
                for (int i = 0; i < rejectNodeIds.size(); i++) {
                    String rejectNodeId = rejectNodeIds.getString(i);
                    FlowElement rejectElement = bpmnModel.getFlowElement(rejectNodeId);
                    SelectNodesModel snm = new SelectNodesModel();
                    snm.setItemId(rejectNodeId);
                    // An id with no matching element is kept, and the id itself is shown as its
                    // name. Targets keep the order they were sent in.
                    snm.setName(rejectElement != null ? rejectElement.getName() : rejectNodeId);
                    rejectOptions.add(snm);
                }
                option.setRejectOptions(rejectOptions);
            }
        }

        return option;
    }

    /**
     * 打开参与者配置页面
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称（用于后续消息展示）
     */
    private void openParticipantPage(String nodeId, String nodeName) {
        String modelJson = getGraphModel().getBpmnModelJson();
        FormShowParameter parameter = ParticipantConfigureHelper.buildParticipantFormParameter(nodeId, modelJson);
        // The callback id must match the name the close handler checks. The cached node id and
        // name let that handler know which node the form was opened for.
        parameter.setCloseCallBack(new CloseCallBack(this, "aiSetParticipantCallBack"));
        getPageCache().put("aiParticipantNodeId", nodeId);
        getPageCache().put("aiParticipantNodeName", nodeName);
        getView().showForm(parameter);
    }

    /**
     * 打开传阅参与者配置页面
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称（用于后续消息展示）
     */
    private void openCirculatePage(String nodeId, String nodeName) {
        String modelJson = getGraphModel().getBpmnModelJson();
        FormShowParameter parameter = ParticipantConfigureHelper.buildParticipantFormParameter(nodeId, modelJson);
        // Uses its own callback id and cache keys, so it never reads the values stored by the
        // participant page.
        parameter.setCloseCallBack(new CloseCallBack(this, "aiSetCirculateParticipantCallBack"));
        getPageCache().put("aiCirculateParticipantNodeId", nodeId);
        getPageCache().put("aiCirculateParticipantNodeName", nodeName);
        getView().showForm(parameter);
    }

    /**
     * 打开消息接收者配置页面
     *
     * @param nodeId            节点ID
     * @param nodeName          节点名称（用于后续消息展示）
     * @param targetScope       消息作用域："inMsg" 为进入消息，否则为离开消息
     * @param targetMessageId   消息ID
     */
    private void openMessageReceiverPage(String nodeId, String nodeName, String targetScope, String targetMessageId) {
        String modelJson = getGraphModel().getBpmnModelJson();
        FormShowParameter parameter = ParticipantConfigureHelper.buildParticipantFormParameter(nodeId, modelJson);
        parameter.setCloseCallBack(new CloseCallBack(this, "aiSetMessageReceiverCallBack"));
        getPageCache().put("aiMessageReceiverNodeId", nodeId);
        getPageCache().put("aiMessageReceiverNodeName", nodeName);
        // Scope and message id are cached too, so the callback can find the same message the form
        // was opened for.
        getPageCache().put("aiMessageReceiverTargetScope", targetScope);
        getPageCache().put("aiMessageReceiverTargetMessageId", targetMessageId);
        getView().showForm(parameter);
    }

    /**
     * 处理用户确认设置消息接收者事件
     * <p>
     * 根据 targetScope 和 targetMessageId 定位目标消息，并覆盖写入其接收人。
     *
     * @param eventData 前端传来的事件数据（包含 nodeId、targetScope、targetMessageId、selectedItems 等）
     */
    private void handleConfirmSetMessageReceiver(JSONObject eventData) {
        String nodeId = eventData.getString("nodeId");
        String nodeName = eventData.getString("nodeName");
        String targetScope = eventData.getString("targetScope");
        String targetMessageId = eventData.getString("targetMessageId");

        // The target message can only be located when the node id, scope and message id are all
        // present.
        if (WfUtils.isEmpty(nodeId) || WfUtils.isEmpty(targetScope) || WfUtils.isEmpty(targetMessageId)) {
            return;
        }

        // 1. 提取组织数据（用于角色类型的业务组织字段）
        JSONObject orgData = eventData.getJSONObject("orgData");
        // "orgData" takes precedence. "resolvedOrgData" is used only when it is absent.
        if (orgData == null) {
            orgData = eventData.getJSONObject("resolvedOrgData");
        }

        // 2. 收集所有待写入的参与者数据
        List<Map<String, Object>> allParticipantData = new ArrayList<Map<String, Object>>(10);

        // 2.1 已解析的项
        JSONArray resolvedItems = eventData.getJSONArray("resolvedItems");
        if (resolvedItems != null) {
            for (int i = 0; i < resolvedItems.size(); i++) {
                JSONObject item = resolvedItems.getJSONObject(i);
                Map<String, Object> pData = buildParticipantDataFromItem(item);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    // 角色类型注入业务组织字段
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

        // 2.2 提取 selectedItems 中各类型的 followUpSelection（用户在 UI 中实际选择的对象）
        JSONArray selectedItems = eventData.getJSONArray("selectedItems");
        JSONArray pendingFollowUpItems = eventData.getJSONArray("pendingFollowUpItems");
        // Selections are read from the full selectedItems array before step 2.4 removes the
        // followUpType items from it. Moving this call below 2.4 would lose those selections.
        Map<String, JSONObject> followUpSelections = extractFollowUpSelections(selectedItems);

        // 2.3 处理 pendingFollowUpItems（已标记 followUpType 的项），
        //     使用 followUpSelections 中用户的实际选择来处理
        ParticipantTypeStrategyRegistry registry = ParticipantTypeStrategyRegistry.getInstance();
        if (pendingFollowUpItems != null) {
            for (int i = 0; i < pendingFollowUpItems.size(); i++) {
                JSONObject pendingItem = pendingFollowUpItems.getJSONObject(i);
                String followUpType = pendingItem.getString("followUpType");
                if (WfUtils.isEmpty(followUpType)) {
                    continue;
                }
                // 没有用户选择的项跳过
                JSONObject followUpSelection = followUpSelections.get(followUpType);
                // A pending item whose follow-up type has no matching user selection is skipped.
                // So is one with no registered strategy.
                if (followUpSelection != null) {
                    ParticipantTypeStrategy strategy = registry.getStrategyByFollowUpType(followUpType);
                    if (strategy != null) {
                        Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(pendingItem, followUpSelection);
                        if (pData != null) {
                            pData.put("_name", pendingItem.getString("name"));
                            allParticipantData.add(pData);
                        }
                    }
                }
            }
        }

        // 2.4 处理 selectedItems 中标记了 followUpType 的项，并将其从 selectedItems 中移除
        if (selectedItems != null) {
            List<JSONObject> itemsWithFollowUp = new ArrayList<JSONObject>(10);
            // Walks backwards so that remove(i) only shifts entries already visited. Removing from
            // the event's own selectedItems array means step 2.5 later sees only the items without
            // a followUpType. The collected items end up in reverse of their original order.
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
                // 优先使用 followUpSelections 中用户的实际选择，否则使用项本身
                JSONObject followUpSelection = followUpSelections.get(followUpType);
                // Unlike the pending items in step 2.3, an item here is not skipped without a
                // selection; the item itself is used as the selection.
                if (followUpSelection == null) {
                    followUpSelection = item;
                }
                Map<String, Object> pData = strategy.buildParticipantDataFromFollowUp(item, followUpSelection);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    allParticipantData.add(pData);
                }
            }
        }

        // 2.5 处理剩余的无 followUpType 的 selectedItems 项（构建节点参与者数据）
        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.size(); i++) {
                JSONObject item = selectedItems.getJSONObject(i);
                Map<String, Object> pData = buildParticipantDataFromItem(item);
                if (pData != null) {
                    pData.put("_name", item.getString("name"));
                    // 角色类型注入业务组织字段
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

        // Returns before the clear in step 3.1, so when nothing resolves, the message's existing
        // receivers are left as they were.
        if (allParticipantData.isEmpty()) {
            return;
        }

        String modelJson = getGraphModel().getBpmnModelJson();
        // 3.1 清空目标消息的现有参与者并重新写入（覆盖模式）
        modelJson = ParticipantConfigureHelper.clearMessageReceiverParticipantsInModelJson(
                modelJson, nodeId, targetScope, targetMessageId);

        // 3.2 写入新参与者
        StringBuilder nameDesc = new StringBuilder();
        for (Map<String, Object> participantData : allParticipantData) {
            participantData.put("id", System.currentTimeMillis());
            modelJson = ParticipantConfigureHelper.saveMessageReceiverParticipantToModelJson(
                    modelJson, nodeId, targetScope, targetMessageId, participantData,
                    "operation_add", -1);
            if (nameDesc.length() > 0) {
                nameDesc.append("、");
            }
            // The label falls back to the "value" entry, then to an empty string, when "_name" is
            // absent.
            String displayName = String.valueOf(participantData.getOrDefault("_name",
                    participantData.getOrDefault("value", "")));
            String type = String.valueOf(participantData.getOrDefault("type", ""));
            nameDesc.append(displayName).append("(").append(getParticipantTypeLabel(type)).append(")");
        }

        // 4. 更新画布
        initGraphModel(modelJson);
        cacheModelJson(modelJson);
        setDataChanged();

        // 5. 回传成功消息
        String scopeLabel = "inMsg".equals(targetScope)
                ? ResManager.loadKDString("进入节点消息", "WorkflowDesignerIDEPlugin_62", "bos-wf-formplugin",
                        new Object[0])
                : ResManager.loadKDString("离开节点消息", "WorkflowDesignerIDEPlugin_63", "bos-wf-formplugin",
                        new Object[0]);
        String message = String.format(
                ResManager.loadKDString("已成功设置%1$s节点的%2$s接收人为：%3$s", "WorkflowDesignerIDEPlugin_60",
                        "bos-wf-formplugin", new Object[0]),
                WfUtils.isNotEmpty(nodeName) ? nodeName : nodeId, scopeLabel, nameDesc.toString());
        sendChatResponse(message);
    }

    /**
     * 打开自动协调参与者配置页面
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称（用于后续消息展示）
     */
    private void openAutoCoordinatePage(String nodeId, String nodeName) {
        String modelJson = getGraphModel().getBpmnModelJson();
        FormShowParameter parameter = ParticipantConfigureHelper.buildParticipantFormParameter(nodeId, modelJson);
        parameter.setCloseCallBack(new CloseCallBack(this, "aiSetAutoCoordinateParticipantCallBack"));
        getPageCache().put("aiAutoCoordinateParticipantNodeId", nodeId);
        getPageCache().put("aiAutoCoordinateParticipantNodeName", nodeName);
        getView().showForm(parameter);
    }
}
