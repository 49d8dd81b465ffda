/*
 * Adds, edits or removes the approve/reject/terminate decision options on a single user task of a
 * workflow model, driven by JSON arguments from a language model. execute reads the mode and, in
 * direct mode, the action, then routes to a guide card, executeAdd, executeUpdate or
 * executeDelete. Updates and deletes write straight into the UserTask's decision option list and
 * set refreshCtr so the page reloads. An add may stop part-way and send a card instead of writing:
 * first a reject-target picker when a reject item has no target, otherwise an overwrite/skip
 * prompt when names clash. Those cards carry the pending items in a confirmSetDecisionOptions
 * event for later handling.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.aimodeling.function.AbstractFunction;
import kd.bos.workflow.aimodeling.function.ExecutionContext;
import kd.bos.workflow.aimodeling.function.FunctionResult;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.SelectNodesModel;
import kd.bos.workflow.bpmn.model.SequenceFlow;
import kd.bos.workflow.bpmn.model.StartEvent;
import kd.bos.workflow.bpmn.model.UserTask;

/**
 * 领域函数：设置、修改或删除审批节点的决策项（如同意/驳回/终止按钮）
 * <p>
 * 支持两种模式：
 * <ul>
 *   <li>guide模式：用户未明确描述具体内容，展示引导卡片让用户在配置页面操作</li>
 *   <li>direct模式：用户明确描述了操作时直接执行 add（添加）、update（修改）、delete（删除）操作</li>
 * </ul>
 * <p>
 * 修改和删除操作通过决策项名称（如"同意"）或编码（如"Consent"）定位目标决策项，
 * 只需指定要修改的字段，未指定的字段保持不变。
 */
public class SetDecisionOptionsFunction extends AbstractFunction {

    /**
     * Used only in parseDecisionOptionParams, to record an array item that fails to deserialize
     * before it is skipped.
     */
    private static final Log log = LogFactory.getLog(SetDecisionOptionsFunction.class);

    // ==================== 参数定义类 ====================

    /**
     * 决策项参数
     */
    public static class DecisionOptionParam {

        /**
         * Required in the generated schema only; executeAdd does not reject a null name, and null
         * names are skipped by checkDuplicates and shown with a default label on the selection
         * card.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_DecisionOptionParam_name)
        private String name;

        /**
         * executeAdd fails the whole call when this is null or empty, or anything other than
         * approve, reject or terminate, before any option is written.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_DecisionOptionParam_auditType)
        private String auditType;

        /**
         * Only an explicit true makes the new option default; null and false both end up false in
         * buildDecisionOption.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_DecisionOptionParam_defaultDecision)
        private Boolean defaultDecision;

        /**
         * For reject items this picks the branch in executeAdd: rejectToPreAuditNode needs no
         * targets, rejectToEditNode is auto-targeted, anything else without rejectNodeIds goes to
         * the selection card.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_DecisionOptionParam_decisionScene)
        private String decisionScene;

        /**
         * When non-empty on a reject item, the item counts as resolved whatever its scene; the ids
         * are not checked against the model on add, and an unknown id keeps itself as its display
         * name.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_DecisionOptionParam_rejectNodeIds)
        private List<String> rejectNodeIds;

        public String getName() { return name; }
        public String getAuditType() { return auditType; }
        public Boolean getDefaultDecision() { return defaultDecision; }
        public String getDecisionScene() { return decisionScene; }
        public List<String> getRejectNodeIds() { return rejectNodeIds; }

        public void setName(String name) { this.name = name; }
        public void setAuditType(String auditType) { this.auditType = auditType; }
        public void setDefaultDecision(Boolean defaultDecision) { this.defaultDecision = defaultDecision; }
        public void setDecisionScene(String decisionScene) { this.decisionScene = decisionScene; }
        public void setRejectNodeIds(List<String> rejectNodeIds) { this.rejectNodeIds = rejectNodeIds; }
    }

    /**
     * 修改字段（update 模式用）
     */
    public static class UpdateFields {

        /**
         * UpdateFields feeds the generated schema only; executeUpdate reads the raw updates JSON
         * node field by field rather than deserializing into this class.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_UpdateFields_name)
        private String name;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_UpdateFields_auditType)
        private String auditType;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_UpdateFields_defaultDecision)
        private Boolean defaultDecision;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_UpdateFields_decisionScene)
        private String decisionScene;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_UpdateFields_rejectNodeIds)
        private List<String> rejectNodeIds;

        public String getName() { return name; }
        public String getAuditType() { return auditType; }
        public Boolean getDefaultDecision() { return defaultDecision; }
        public String getDecisionScene() { return decisionScene; }
        public List<String> getRejectNodeIds() { return rejectNodeIds; }
    }

    /**
     * Function 主参数
     */
    public static class Params {

        /**
         * Params is used only to build the schema in getParametersSchema; execute reads each field
         * from the parsed JsonNode by the same names.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeId)
        private String nodeId;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeName)
        private String nodeName;

        /**
         * Missing or null falls back to guide in execute; any value other than guide or direct
         * makes the call fail.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_mode)
        private String mode; // guide 或 direct

        /**
         * Read only in direct mode; missing or null defaults to add.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_action)
        private String action; // add / update / delete

        /**
         * Must be a non-empty JSON array for add; each element is deserialized into
         * DecisionOptionParam.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_decisionOptions)
        private List<DecisionOptionParam> decisionOptions;

        /**
         * Name lookup is tried before targetNumber and also matches by substring, so a short name
         * can select a longer one.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_targetName)
        private String targetName; // update/delete 模式：目标决策项名称

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_targetNumber)
        private String targetNumber; // update/delete 模式：目标决策项编码

        /**
         * Each present, non-null field is applied; a call whose updates change nothing fails with
         * the no-fields message.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetDecisionOptionsFunction_updates)
        private UpdateFields updates; // update 模式：要修改的字段
    }

    // ==================== AbstractFunction 接口实现 ====================

    @Override
    public String getName() {
        // Registered function name the model calls.
        return "setDecisionOptions";
    }

    @Override
    public String getDescription() {
        // The text tells the model when to pick each reject scene; executeAdd branches on the same
        // scene strings, so the two must stay in step.
        return ResManager.loadKDString("设置、修改或删除审批节点的决策项（如同意/驳回/终止按钮）。"
            + "支持两种模式：1) guide模式：用户未描述具体内容时展示引导卡片打开配置页面；"
            + "2) direct模式：用户明确描述操作时直接执行add(添加)、update(修改)或delete(删除)。"
            + "修改和删除通过决策项名称（如'同意'）或编码（如'Consent'）定位目标决策项。"
            + "支持的决策项类型：approve(同意)、reject(驳回)、terminate(终止)。"
            + "驳回场景：rejectToEditNode(驳回至提交节点，仅当用户明确描述驳回到提交时才设置)、"
            + "rejectToPreAuditNode(驳回至上一节点，仅当用户明确描述驳回到上一节点时才设置)、"
            + "rejectToAllAuditNode(驳回至已选节点，当用户说驳回到某个具体节点时设置，也作为默认的驳回场景)。"
            + "不同的驳回场景效果不同，请根据用户描述准确选择对应的场景。", "SetDecisionOptionsFunction_1","bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema is derived from the annotated fields of Params and, through it, the nested
        // parameter classes.
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    @Override
    public boolean shouldInterrupt() {
        return false;
    }

    // ==================== 核心执行逻辑 ====================

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        // getStringField below treats a missing key and an explicit JSON null alike, returning the
        // given default.
        JsonNode args = parseArguments(arguments);
        String nodeId = getStringField(args, "nodeId", "");
        String nodeName = getStringField(args, "nodeName", "");
        String mode = getStringField(args, "mode", "guide");

        // Checked before the mode, so even a guide request needs a node id.
        if (nodeId.isEmpty()) {
            return FunctionResult.fail(ResManager.loadKDString("节点ID不能为空", "SetDecisionOptionsFunction_2","bos-wf-formplugin"));
        }

        // guide 模式：展示引导卡片
        if ("guide".equals(mode)) {
            // Guide mode sends a card and never reads or changes the model, so it succeeds even
            // when the id names no user task.
            return executeGuideMode(nodeId, nodeName, context);
        }

        // direct 模式：根据 action 分发
        if ("direct".equals(mode)) {
            // Because of the default, a direct call with no action behaves as add and then fails
            // only if decisionOptions is absent.
            String action = getStringField(args, "action", "add");
            switch (action) {
                case "add":
                    return executeAdd(nodeId, nodeName, args, context);
                case "update":
                    return executeUpdate(nodeId, nodeName, args, context);
                case "delete":
                    return executeDelete(nodeId, nodeName, args, context);
                default:
                    return FunctionResult.fail(
                        String.format(ResManager.loadKDString("不支持的操作类型: %s，可选值: add / update / delete","SetDecisionOptionsFunction_3","bos-wf-formplugin"), action));
            }
        }

        // Reached for any mode other than guide or direct, including an empty string.
        return FunctionResult.fail(String.format(ResManager.loadKDString("不支持的模式: %s，可选值: guide / direct","SetDecisionOptionsFunction_4","bos-wf-formplugin"), mode));
    }

    /**
     * guide 模式：展示引导卡片，让用户在配置页面操作
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        // The card has a title, a vertical layout and one button whose event carries only the node
        // id and name for the page to open its own editor.
        Map<String, Object> card = new LinkedHashMap<>(4);
        card.put("title", ResManager.loadKDString("设置决策项","SetDecisionOptionsFunction_5","bos-wf-formplugin"));
        card.put("layout", "vertical");

        List<Map<String, Object>> actions = new ArrayList<>(4);
        Map<String, Object> action = new LinkedHashMap<>(4);
        action.put("label", ResManager.loadKDString("设置决策项","SetDecisionOptionsFunction_5","bos-wf-formplugin"));
        action.put("actionType", "customEvent");
        action.put("eventName", "openDecisionOptions");

        Map<String, Object> eventData = new LinkedHashMap<>(4);
        eventData.put("nodeId", nodeId);
        eventData.put("nodeName", nodeName);
        action.put("eventData", eventData);
        actions.add(action);

        card.put("actions", actions);
        // sendCard does nothing when the context has no raw sender, yet the method still reports
        // success.
        sendCard(card, context.getRawSender());

        return FunctionResult.success(
            String.format(ResManager.loadKDString("已向用户展示决策项设置引导卡片，等待用户操作。节点：%s","SetDecisionOptionsFunction_6","bos-wf-formplugin"), nodeName));
    }

    // ==================== add 操作 ====================

    /**
     * add 操作：添加新决策项
     */
    private FunctionResult executeAdd(String nodeId, String nodeName,
                                      JsonNode args, ExecutionContext context) {
        // A missing key, a non-array value and an empty array all fail here, before the model is
        // looked up.
        JsonNode optionsNode = args.get("decisionOptions");
        if (optionsNode == null || !optionsNode.isArray() || optionsNode.size() == 0) {
            return FunctionResult.fail(ResManager.loadKDString("add操作需要提供decisionOptions参数","SetDecisionOptionsFunction_7","bos-wf-formplugin"));
        }

        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString("无法获取流程模型","SetDecisionOptionsFunction_8","bos-wf-formplugin"));
        }

        // Null from getFlowElement also fails this instanceof check, so an unknown id gets the
        // not-a-user-task message.
        FlowElement element = bpmnModel.getFlowElement(nodeId);
        if (!(element instanceof UserTask)) {
            return FunctionResult.fail(
                String.format(ResManager.loadKDString("节点'%s'不是人工任务节点，不支持设置决策项","SetDecisionOptionsFunction_9","bos-wf-formplugin"), nodeName));
        }
        UserTask userTask = (UserTask) element;

        // 获取当前节点已有的决策项（用于防重检查）
        List<DecisionOption> existing = userTask.getDecisionOptions();

        // 解析所有新决策项
        List<DecisionOptionParam> paramList = parseDecisionOptionParams(optionsNode);
        // resolved holds items ready to write; needsSelection holds reject items that still lack a
        // target node and must go back to the user.
        List<DecisionOptionParam> resolved = new ArrayList<>(8);
        List<DecisionOptionParam> needsSelection = new ArrayList<>(8);

        for (DecisionOptionParam param : paramList) {
            // The loop returns on the first bad item, so a later valid item in the same call is
            // never added.
            if (isEmpty(param.getAuditType())) {
                return FunctionResult.fail(ResManager.loadKDString("决策项的auditType不能为空", "SetDecisionOptionsFunction_10","bos-wf-formplugin"));
            }

            String auditType = param.getAuditType();
            // Approve and terminate need no targets and are always resolved.
            if ("approve".equals(auditType) || "terminate".equals(auditType)) {
                resolved.add(param);
            } else if ("reject".equals(auditType)) {
                // Explicit targets win over any scene, so a reject with ids and scene
                // rejectToEditNode keeps the given ids.
                if (param.getRejectNodeIds() != null && !param.getRejectNodeIds().isEmpty()) {
                    resolved.add(param);
                } else if ("rejectToPreAuditNode".equals(param.getDecisionScene())) {
                    resolved.add(param);
                } else if ("rejectToEditNode".equals(param.getDecisionScene())) {
                    // For submit-node rejects the target is the first user task after the start
                    // event; a copy is made so the original param is untouched and its
                    // rejectNodeIds becomes a one-element list with that id.
                    String submitNodeId = findFirstUserTaskId(bpmnModel);
                    if (submitNodeId != null) {
                        DecisionOptionParam autoResolved = new DecisionOptionParam();
                        autoResolved.setName(param.getName());
                        autoResolved.setAuditType(param.getAuditType());
                        autoResolved.setDefaultDecision(param.getDefaultDecision());
                        autoResolved.setDecisionScene("rejectToEditNode");
                        autoResolved.setRejectNodeIds(Collections.singletonList(submitNodeId));
                        resolved.add(autoResolved);
                    } else {
                        needsSelection.add(param);
                    }
                } else {
                    // Covers a reject with no scene, scene rejectToAllAuditNode or an unknown
                    // scene, all without ids; e.g. [approve 同意, reject 驳回 with no ids] puts 同意 in
                    // resolved and 驳回 here.
                    needsSelection.add(param);
                }
            } else {
                return FunctionResult.fail(
                    String.format(ResManager.loadKDString("不支持的审批类型: %s，可选值: approve / reject / terminate","SetDecisionOptionsFunction_11","bos-wf-formplugin"), auditType));
            }
        }

        // 如果有 reject 项缺少目标节点选择，展示选择卡片
        if (!needsSelection.isEmpty()) {
            // The selection card takes precedence, so duplicates are not checked and nothing is
            // written until the user picks targets.
            return buildNodeSelectionCard(nodeId, nodeName, resolved, needsSelection, bpmnModel, context);
        }

        // 防重检查：对比 name 与当前已有决策项，找出重复项
        List<String> duplicateNames = checkDuplicates(existing, resolved);
        // Only reached when every item is resolved; a name clash with an existing option stops the
        // write and asks whether to overwrite or skip.
        if (!duplicateNames.isEmpty()) {
            return buildDuplicateConfirmCard(nodeId, nodeName, resolved, duplicateNames, bpmnModel, context);
        }

        // Written only when there are no pending rejects and no name clashes; if every array item
        // failed to parse, the list is empty and nothing is added.
        return applyDecisionOptions(nodeId, nodeName, resolved, userTask, bpmnModel, context);
    }

    // ==================== update 操作 ====================

    /**
     * update 操作：修改指定决策项的属性
     * <p>
     * 通过决策项名称（如"同意"）或编码（如"Consent"）定位目标决策项，
     * 只修改 updates 中指定的字段，未指定的字段保持不变。
     * 修改后设置 refreshCtr 让前端刷新。
     */
    private FunctionResult executeUpdate(String nodeId, String nodeName,
                                         JsonNode args, ExecutionContext context) {
        // Update works from the model held by the context and edits the found DecisionOption
        // object in place.
        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString("无法获取流程模型","SetDecisionOptionsFunction_8","bos-wf-formplugin"));
        }

        FlowElement element = bpmnModel.getFlowElement(nodeId);
        if (!(element instanceof UserTask)) {
            return FunctionResult.fail(
                String.format(ResManager.loadKDString("节点'%s'不是人工任务节点，不支持修改决策项","SetDecisionOptionsFunction_12","bos-wf-formplugin"), nodeName));
        }
        UserTask userTask = (UserTask) element;
        List<DecisionOption> existing = userTask.getDecisionOptions();

        // 定位目标决策项
        String targetName = getStringField(args, "targetName", "");
        String targetNumber = getStringField(args, "targetNumber", "");
        // Lookup order is exact name, then name containing targetName, then number; a name that
        // matches nothing still lets a matching number through.
        DecisionOption target = findDecisionOption(existing, targetName, targetNumber);
        if (target == null) {
            // 构建当前决策项列表供参考
            String currentList = buildCurrentDecisionList(existing);
            // When both keys were given and neither matched, the message names only targetName;
            // the current list lets the model retry with a valid name.
            if (!targetName.isEmpty()) {
                return FunctionResult.fail(
                    String.format(ResManager.loadKDString("未找到名称为'%1$s'的决策项。%2$s","SetDecisionOptionsFunction_13","bos-wf-formplugin"), targetName, currentList));
            } else if (!targetNumber.isEmpty()) {
                return FunctionResult.fail(
                    String.format(ResManager.loadKDString("未找到编码为'%1$s'的决策项。%2$s","SetDecisionOptionsFunction_14","bos-wf-formplugin"), targetNumber, currentList));
            }
            return FunctionResult.fail(ResManager.loadKDString("请指定要修改的决策项名称(targetName)或编码(targetNumber)","SetDecisionOptionsFunction_15","bos-wf-formplugin"));
        }

        // 应用修改
        JsonNode updatesNode = args.get("updates");
        // Checked after the target is found, so a bad target is reported before a missing updates
        // object.
        if (updatesNode == null || updatesNode.isNull()) {
            return FunctionResult.fail(ResManager.loadKDString("请指定要修改的字段(updates)","SetDecisionOptionsFunction_16","bos-wf-formplugin"));
        }

        StringBuilder changeDesc = new StringBuilder();
        String originalName = target.getName();

        // Both validations run before any setter, so a bad auditType or an unknown reject node id
        // fails without leaving a half-edited option.
        if (updatesNode.has("auditType") && !updatesNode.get("auditType").isNull()
                && !isValidAuditType(updatesNode.get("auditType").asText())) {
            return FunctionResult.fail(
                String.format(ResManager.loadKDString("不支持的审批类型: %s，可选值: approve / reject / terminate","SetDecisionOptionsFunction_11","bos-wf-formplugin"), updatesNode.get("auditType").asText()));
        }
        // Every id must name some flow element, though not necessarily a user task; a non-array
        // value skips this check and is later ignored.
        JsonNode rejectIdsCheck = updatesNode.get("rejectNodeIds");
        if (rejectIdsCheck != null && rejectIdsCheck.isArray()) {
            for (int i = 0; i < rejectIdsCheck.size(); i++) {
                if (bpmnModel.getFlowElement(rejectIdsCheck.get(i).asText()) == null) {
                    return FunctionResult.fail(
                        String.format(ResManager.loadKDString("未找到节点ID: %s","SetDecisionOptionsFunction_22","bos-wf-formplugin"), rejectIdsCheck.get(i).asText()));
                }
            }
        }

        // originalName was captured above so the result message still names the option as the user
        // knew it after a rename.
        if (updatesNode.has("name") && !updatesNode.get("name").isNull()) {
            String newName = updatesNode.get("name").asText();
            target.setName(newName);
            changeDesc.append(String.format(ResManager.loadKDString("名称改为'%s'","SetDecisionOptionsFunction_17","bos-wf-formplugin"), newName));
        }
        // Type is applied before scene and reject targets, so an explicit decisionScene or
        // rejectNodeIds in the same call overrides the reset below.
        if (updatesNode.has("auditType") && !updatesNode.get("auditType").isNull()) {
            String newAuditType = updatesNode.get("auditType").asText();
            if (!isValidAuditType(newAuditType)) {
                return FunctionResult.fail(
                    String.format(ResManager.loadKDString("不支持的审批类型: %s，可选值: approve / reject / terminate","SetDecisionOptionsFunction_11","bos-wf-formplugin"), newAuditType));
            }
            target.setAuditType(newAuditType);
            // 切换类型时清空不兼容字段
            if (!"reject".equals(newAuditType)) {
                // Leaving reject clears its target list and sets the scene to approve for approve
                // or null for terminate; e.g. {auditType: terminate} leaves no targets and no
                // scene.
                target.setRejectOptions(new ArrayList<>(4));
                target.setDecisionScene("approve".equals(newAuditType) ? "approve" : null);
            }
            if (changeDesc.length() > 0) changeDesc.append("，");
            changeDesc.append(String.format(ResManager.loadKDString("类型改为'%s'","SetDecisionOptionsFunction_18","bos-wf-formplugin"), newAuditType));
        }
        // Non-boolean JSON goes through Jackson's asBoolean conversion, so for example the number
        // 0 becomes false.
        if (updatesNode.has("defaultDecision") && !updatesNode.get("defaultDecision").isNull()) {
            boolean newDefault = updatesNode.get("defaultDecision").asBoolean();
            // Clearing every option first, the target included, then setting the target keeps at
            // most one default; setting false only clears the target, which can leave the node
            // with no default.
            if (newDefault) {
                // 取消其他决策项的默认状态
                for (DecisionOption opt : existing) {
                    opt.setDefaultDecision(false);
                }
            }
            target.setDefaultDecision(newDefault);
            if (changeDesc.length() > 0) changeDesc.append("，");
            changeDesc.append(newDefault ? ResManager.loadKDString("设为默认决策","SetDecisionOptionsFunction_19","bos-wf-formplugin") : ResManager.loadKDString("取消默认决策","SetDecisionOptionsFunction_20","bos-wf-formplugin"));
        }
        // The scene string is stored as given, without checking it against the known scenes or the
        // option's type.
        if (updatesNode.has("decisionScene") && !updatesNode.get("decisionScene").isNull()) {
            String newScene = updatesNode.get("decisionScene").asText();
            target.setDecisionScene(newScene);
            if (changeDesc.length() > 0) changeDesc.append("，");
            changeDesc.append(String.format(ResManager.loadKDString("决策场景改为'%s'","SetDecisionOptionsFunction_21","bos-wf-formplugin"), newScene));
        }
        // An empty array or a non-array value changes nothing and adds nothing to changeDesc.
        if (updatesNode.has("rejectNodeIds") && !updatesNode.get("rejectNodeIds").isNull()) {
            JsonNode rejectIdsNode = updatesNode.get("rejectNodeIds");
            // The new targets replace the old list rather than adding to it, and their display
            // names are taken from the model.
            if (rejectIdsNode.isArray() && rejectIdsNode.size() > 0) {
                List<SelectNodesModel> rejectOptions = new ArrayList<>(4);
                StringBuilder nodeNames = new StringBuilder();
                for (int i = 0; i < rejectIdsNode.size(); i++) {
                    String rejectNodeId = rejectIdsNode.get(i).asText();
                    FlowElement rejectElement = bpmnModel.getFlowElement(rejectNodeId);
                    if (rejectElement == null) {
                        return FunctionResult.fail(
                            String.format(ResManager.loadKDString("未找到节点ID: %s","SetDecisionOptionsFunction_22","bos-wf-formplugin"), rejectNodeId));
                    }
                    SelectNodesModel snm = new SelectNodesModel();
                    snm.setItemId(rejectNodeId);
                    snm.setName(rejectElement.getName());
                    rejectOptions.add(snm);
                    if (nodeNames.length() > 0) nodeNames.append("、");
                    nodeNames.append(rejectElement.getName());
                }
                target.setRejectOptions(rejectOptions);
                // Supplying targets without a scene switches the option to the selected-nodes
                // scene; an explicit scene in the same updates is kept instead.
                if (!updatesNode.has("decisionScene") || updatesNode.get("decisionScene").isNull()) {
                    target.setDecisionScene("rejectToAllAuditNode");
                }
                if (changeDesc.length() > 0) changeDesc.append("，");
                changeDesc.append(String.format(ResManager.loadKDString("可选节点改为'%s'","SetDecisionOptionsFunction_23","bos-wf-formplugin"), nodeNames));
            }
        }

        // changeDesc grows only when a field is applied, so this catches updates that were empty
        // or held only null or empty values.
        if (changeDesc.length() == 0) {
            return FunctionResult.fail(ResManager.loadKDString("未指定任何要修改的字段","SetDecisionOptionsFunction_24","bos-wf-formplugin"));
        }

        // 后端已直接修改 userTask，设置 refreshCtr 让前端刷新
        context.setRefreshCtr(true);
        // The message is both streamed through the chunk handler, when there is one, and returned
        // as the result.
        String message = String.format(ResManager.loadKDString("已修改%1$s节点的决策项'%2$s'：%3$s","SetDecisionOptionsFunction_25","bos-wf-formplugin"), nodeName, originalName, changeDesc);
        if (context.getChunkHandler() != null) {
            context.getChunkHandler().accept(message);
        }
        return FunctionResult.success(message);
    }

    // ==================== delete 操作 ====================

    /**
     * delete 操作：删除指定决策项
     * <p>
     * 通过决策项名称（如"驳回"）或编码（如"Reject"）定位要删除的决策项。
     * 如果只剩一个决策项则不允许删除。
     * 如果删除的是默认决策项，自动将第一个剩余项设为默认。
     */
    private FunctionResult executeDelete(String nodeId, String nodeName,
                                          JsonNode args, ExecutionContext context) {
        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString("无法获取流程模型","SetDecisionOptionsFunction_8","bos-wf-formplugin"));
        }

        FlowElement element = bpmnModel.getFlowElement(nodeId);
        if (!(element instanceof UserTask)) {
            return FunctionResult.fail(
                String.format(ResManager.loadKDString("节点'%s'不是人工任务节点，不支持删除决策项","SetDecisionOptionsFunction_26","bos-wf-formplugin"), nodeName));
        }
        UserTask userTask = (UserTask) element;
        List<DecisionOption> existing = userTask.getDecisionOptions();

        // 定位目标决策项
        String targetName = getStringField(args, "targetName", "");
        String targetNumber = getStringField(args, "targetNumber", "");
        DecisionOption target = findDecisionOption(existing, targetName, targetNumber);
        if (target == null) {
            String currentList = buildCurrentDecisionList(existing);
            if (!targetName.isEmpty()) {
                return FunctionResult.fail(
                    String.format(ResManager.loadKDString("未找到名称为'%1$s'的决策项。%2$s","SetDecisionOptionsFunction_13","bos-wf-formplugin"), targetName, currentList));
            } else if (!targetNumber.isEmpty()) {
                return FunctionResult.fail(
                    String.format(ResManager.loadKDString("未找到编码为'%1$s'的决策项。%2$s","SetDecisionOptionsFunction_14","bos-wf-formplugin"), targetNumber, currentList));
            }
            return FunctionResult.fail(ResManager.loadKDString("请指定要删除的决策项名称(targetName)或编码(targetNumber)","SetDecisionOptionsFunction_27","bos-wf-formplugin"));
        }

        // 校验：至少保留一个决策项
        if (existing.size() <= 1) {
            // Reached when the node holds zero or one option; an empty list would already have
            // returned from the not-found branch above.
            return FunctionResult.fail(
                String.format(ResManager.loadKDString("至少需要保留一个决策项，无法删除'%s'","SetDecisionOptionsFunction_28","bos-wf-formplugin"), target.getName()));
        }

        // Name and default flag are read before removal because the message and the default
        // hand-off need them afterwards.
        String deletedName = target.getName();
        boolean wasDefault = target.isDefaultDecision();

        // 从列表中移除
        existing.remove(target);

        // 如果删除的是默认决策项，将第一个剩余项设为默认
        if (wasDefault && !existing.isEmpty()) {
            // The size check guarantees at least one option remains; e.g. deleting default 同意 from
            // [同意, 驳回, 终止] makes 驳回 the default.
            existing.get(0).setDefaultDecision(true);
        }

        // 后端已直接修改 userTask，设置 refreshCtr 让前端刷新
        context.setRefreshCtr(true);
        String message;
        // The message names the new default only when the hand-off above happened.
        if (wasDefault && !existing.isEmpty()) {
            message = String.format(ResManager.loadKDString("已删除%1$s节点的决策项'%2$s'，已自动将'%3$s'设为默认决策","SetDecisionOptionsFunction_30","bos-wf-formplugin"),
                nodeName, deletedName, existing.get(0).getName());
        } else {
            message = String.format(ResManager.loadKDString("已删除%1$s节点的决策项'%2$s'","SetDecisionOptionsFunction_29","bos-wf-formplugin"), nodeName, deletedName);
        }
        if (context.getChunkHandler() != null) {
            context.getChunkHandler().accept(message);
        }
        return FunctionResult.success(message);
    }

    // ==================== 内部辅助方法 ====================

    /**
     * 应用决策项到流程模型并更新前端
     */
    private FunctionResult applyDecisionOptions(String nodeId, String nodeName,
                                                List<DecisionOptionParam> resolvedList,
                                                UserTask userTask, BpmnModel bpmnModel,
                                                ExecutionContext context) {
        // 后端直接修改 userTask
        List<DecisionOption> existing = userTask.getDecisionOptions();
        // desc collects the added names joined with 、 for the result message.
        StringBuilder desc = new StringBuilder();
        for (DecisionOptionParam param : resolvedList) {
            // existing grows inside this loop, so numbering sees options added earlier in the same
            // call; two approve items get Consent and Consent2 when neither exists yet.
            DecisionOption option = buildDecisionOption(param, existing, bpmnModel);
            // 如果新添加的是默认决策项，取消其他项的默认状态
            if (option.isDefaultDecision()) {
                // Each default option clears all earlier ones, so when several new items are
                // default the last one wins.
                for (DecisionOption opt : existing) {
                    opt.setDefaultDecision(false);
                }
            }
            // New options go to the end of the list; duplicates were already ruled out by
            // executeAdd, which is the only caller.
            existing.add(option);
            if (desc.length() > 0) desc.append("、");
            desc.append(option.getName());
        }

        // 设置 refreshCtr 让前端刷新
        context.setRefreshCtr(true);
        // Sets refreshCtr and streams the message like update and delete, so the page reloads the
        // changed node.
        String message = String.format(ResManager.loadKDString("已成功为%1$s节点添加决策项：%2$s","SetDecisionOptionsFunction_31","bos-wf-formplugin"), nodeName, desc);
        if (context.getChunkHandler() != null) {
            context.getChunkHandler().accept(message);
        }
        return FunctionResult.success(message);
    }

    /**
     * 构建目标节点选择卡片
     */
    private FunctionResult buildNodeSelectionCard(String nodeId, String nodeName,
                                                   List<DecisionOptionParam> resolved,
                                                   List<DecisionOptionParam> needsSelection,
                                                   BpmnModel bpmnModel,
                                                   ExecutionContext context) {
        // Only other user tasks are offered; with none, the add fails rather than sending an empty
        // picker.
        List<Map<String, String>> availableNodes = collectAvailableNodes(bpmnModel, nodeId);
        if (availableNodes.isEmpty()) {
            return FunctionResult.fail(ResManager.loadKDString("流程中没有可选的驳回目标节点","SetDecisionOptionsFunction_32","bos-wf-formplugin"));
        }

        Map<String, Object> card = new LinkedHashMap<>(4);
        card.put("title", String.format(ResManager.loadKDString("请为驳回决策项选择目标节点（节点：%1$s，ID：%2$s）","SetDecisionOptionsFunction_33","bos-wf-formplugin"), nodeName, nodeId));
        card.put("layout", "vertical");
        card.put("selectable", true);

        List<Map<String, Object>> sections = new ArrayList<>(4);
        // One section per pending reject, each offering the same node list in multi-select mode,
        // labelled with the name and id.
        for (DecisionOptionParam param : needsSelection) {
            Map<String, Object> section = new LinkedHashMap<>(4);
            String title = String.format(ResManager.loadKDString("\"%s\" - 请选择驳回目标节点","SetDecisionOptionsFunction_35","bos-wf-formplugin"),
                param.getName() != null ? param.getName() : ResManager.loadKDString("驳回","SetDecisionOptionsFunction_34","bos-wf-formplugin"));
            section.put("title", title);
            section.put("selectMode", "multiple");

            List<Map<String, Object>> items = new ArrayList<>(8);
            for (Map<String, String> node : availableNodes) {
                Map<String, Object> item = new LinkedHashMap<>(4);
                item.put("label", node.get("name") + " (" + node.get("id") + ")");
                Map<String, Object> data = new LinkedHashMap<>(4);
                data.put("itemId", node.get("id"));
                data.put("name", node.get("name"));
                item.put("data", data);
                items.add(item);
            }
            section.put("items", items);
            sections.add(section);
        }
        card.put("sections", sections);

        // The confirm event tags the payload as an add and keeps resolved and pending items apart
        // so the handler can write both after the user picks.
        Map<String, Object> confirmAction = new LinkedHashMap<>(4);
        confirmAction.put("label", ResManager.loadKDString("确定","SetDecisionOptionsFunction_36","bos-wf-formplugin"));
        confirmAction.put("actionType", "customEvent");
        confirmAction.put("eventName", "confirmSetDecisionOptions");

        Map<String, Object> confirmEventData = new LinkedHashMap<>(4);
        confirmEventData.put("nodeId", nodeId);
        confirmEventData.put("nodeName", nodeName);
        confirmEventData.put("operationType", "add");

        // resolvedDecisions is left out entirely when nothing was resolved, rather than sent as an
        // empty list.
        if (!resolved.isEmpty()) {
            List<Map<String, Object>> resolvedData = new ArrayList<>(8);
            for (DecisionOptionParam p : resolved) {
                resolvedData.add(paramToMap(p));
            }
            confirmEventData.put("resolvedDecisions", resolvedData);
        }

        // pendingDecisions is always present; it cannot be empty because this card is built only
        // when needsSelection has items.
        List<Map<String, Object>> pendingData = new ArrayList<>(8);
        for (DecisionOptionParam p : needsSelection) {
            pendingData.add(paramToMap(p));
        }
        confirmEventData.put("pendingDecisions", pendingData);

        confirmAction.put("eventData", confirmEventData);
        card.put("confirmAction", confirmAction);

        sendCard(card, context.getRawSender());
        return FunctionResult.success(ResManager.loadKDString("已向用户展示驳回目标节点选择卡片，等待用户选择。","SetDecisionOptionsFunction_37","bos-wf-formplugin"));
    }

    /**
     * 构建防重确认卡片
     */
    private FunctionResult buildDuplicateConfirmCard(String nodeId, String nodeName,
                                                      List<DecisionOptionParam> allNew,
                                                      List<String> duplicateNames,
                                                      BpmnModel bpmnModel,
                                                      ExecutionContext context) {
        // A name that clashes twice, for instance two new items both named 同意, appears twice in
        // the title.
        String dupList = String.join("、", duplicateNames);
        List<Map<String, Object>> allDecisions = new ArrayList<>(8);
        List<Map<String, Object>> nonDupDecisions = new ArrayList<>(8);
        for (DecisionOptionParam p : allNew) {
            Map<String, Object> map = paramToMap(p);
            allDecisions.add(map);
            // Null-named items are never in duplicateNames, so they always fall on the
            // non-duplicate side.
            if (!duplicateNames.contains(p.getName())) {
                nonDupDecisions.add(map);
            }
        }

        Map<String, Object> card = new LinkedHashMap<>(4);
        card.put("title", String.format(ResManager.loadKDString("以下决策项已存在：%s，是否覆盖？","SetDecisionOptionsFunction_38","bos-wf-formplugin"), dupList));
        card.put("layout", "vertical");

        List<Map<String, Object>> actions = new ArrayList<>(4);
        Map<String, Object> overwriteAction = new LinkedHashMap<>(4);
        overwriteAction.put("label", ResManager.loadKDString("覆盖重复项","SetDecisionOptionsFunction_39","bos-wf-formplugin"));
        overwriteAction.put("actionType", "customEvent");
        overwriteAction.put("eventName", "confirmSetDecisionOptions");
        Map<String, Object> overwriteData = new LinkedHashMap<>(4);
        overwriteData.put("nodeId", nodeId);
        overwriteData.put("nodeName", nodeName);
        overwriteData.put("operationType", "add");
        overwriteData.put("decisions", allDecisions);
        overwriteData.put("overwriteDuplicates", true);
        overwriteAction.put("eventData", overwriteData);
        actions.add(overwriteAction);

        // The skip button is offered only when at least one item is new; with all items clashing,
        // the card shows only the overwrite button.
        if (!nonDupDecisions.isEmpty()) {
            Map<String, Object> skipAction = new LinkedHashMap<>(4);
            skipAction.put("label", ResManager.loadKDString("跳过重复项，仅添加新项","SetDecisionOptionsFunction_40","bos-wf-formplugin"));
            skipAction.put("actionType", "customEvent");
            skipAction.put("eventName", "confirmSetDecisionOptions");
            Map<String, Object> skipData = new LinkedHashMap<>(4);
            skipData.put("nodeId", nodeId);
            skipData.put("nodeName", nodeName);
            skipData.put("operationType", "add");
            skipData.put("decisions", nonDupDecisions);
            skipData.put("overwriteDuplicates", false);
            skipAction.put("eventData", skipData);
            actions.add(skipAction);
        }

        card.put("actions", actions);
        sendCard(card, context.getRawSender());
        return FunctionResult.success(ResManager.loadKDString("已向用户展示重复决策项确认卡片，等待用户选择。","SetDecisionOptionsFunction_41","bos-wf-formplugin"));
    }

    /**
     * 构建 DecisionOption 对象
     */
    private DecisionOption buildDecisionOption(DecisionOptionParam param,
                                               List<DecisionOption> existing,
                                               BpmnModel bpmnModel) {
        DecisionOption option = new DecisionOption();
        option.setId(generateDecisionId());
        option.setName(param.getName());
        option.setAuditType(param.getAuditType());
        // Unboxes safely: a null Boolean becomes false.
        option.setDefaultDecision(param.getDefaultDecision() != null && param.getDefaultDecision());

        // Scene is resolved before the number because a submit-node reject gets its own base
        // number.
        String scene = resolveDecisionScene(param.getAuditType(), param.getDecisionScene());
        option.setDecisionScene(scene);

        // Numbers are compared with every option already on the node, including ones added earlier
        // in the same loop.
        String number = resolveNumber(param.getAuditType(), scene, existing);
        option.setNumber(number);

        // Targets are attached only for reject items; targets sent with an approve or terminate
        // item are dropped here.
        if ("reject".equals(param.getAuditType())
                && param.getRejectNodeIds() != null && !param.getRejectNodeIds().isEmpty()) {
            List<SelectNodesModel> rejectOptions = new ArrayList<>(8);
            for (String rejectNodeId : param.getRejectNodeIds()) {
                FlowElement rejectElement = bpmnModel.getFlowElement(rejectNodeId);
                SelectNodesModel snm = new SelectNodesModel();
                snm.setItemId(rejectNodeId);
                // An id the model does not know keeps the id itself as its display name rather
                // than failing.
                snm.setName(rejectElement != null ? rejectElement.getName() : rejectNodeId);
                rejectOptions.add(snm);
            }
            option.setRejectOptions(rejectOptions);
        }
        return option;
    }

    /**
     * 查找流程开始节点后的第一个 UserTask ID（即提交节点）
     */
    private String findFirstUserTaskId(BpmnModel bpmnModel) {
        // Only the main process is searched; a null element list means no submit node.
        List<FlowElement> elements = bpmnModel.getMainProcess().getFlowElementList();
        if (elements == null) return null;
        FlowNode startEvent = null;
        // The first StartEvent in list order is used and any other start events are ignored.
        for (FlowElement element : elements) {
            if (element instanceof StartEvent) {
                startEvent = (FlowNode) element;
                break;
            }
        }
        if (startEvent == null) return null;

        // Only direct successors are checked; if the start event leads first to a gateway or
        // another node type, null is returned and the reject goes to the selection card.
        for (SequenceFlow flow : startEvent.getOutgoingFlows()) {
            FlowElement target = bpmnModel.getFlowElement(flow.getTargetRef());
            if (target instanceof UserTask) {
                return target.getId();
            }
        }
        return null;
    }

    /**
     * 收集流程中所有可选节点（排除当前节点），用于驳回目标选择
     */
    private List<Map<String, String>> collectAvailableNodes(BpmnModel bpmnModel, String excludeNodeId) {
        // Candidate targets are every user task in the main process except the current node, in
        // model order.
        List<Map<String, String>> nodes = new ArrayList<>(16);
        List<FlowElement> elements = bpmnModel.getMainProcess().getFlowElementList();
        if (elements == null) return nodes;

        for (FlowElement element : elements) {
            // Other node types such as events and gateways are never offered.
            if (element instanceof UserTask && !element.getId().equals(excludeNodeId)) {
                Map<String, String> node = new LinkedHashMap<>(4);
                node.put("id", element.getId());
                node.put("name", element.getName() != null ? element.getName() : element.getId());
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * 在决策项列表中按名称或编码查找目标决策项
     *
     * @param options    已有决策项列表
     * @param targetName 按名称查找
     * @param targetNumber 按编码查找
     * @return 找到的决策项，未找到返回 null
     */
    private DecisionOption findDecisionOption(List<DecisionOption> options,
                                              String targetName, String targetNumber) {
        // Null or empty options always yield null, whatever the search keys.
        if (options == null || options.isEmpty()) return null;

        // 优先按名称精确匹配
        if (!isEmpty(targetName)) {
            // Exact match runs over the whole list before the substring pass, so 同意 beats 不同意 when
            // both exist and the target is 同意.
            for (DecisionOption opt : options) {
                if (targetName.equals(opt.getName())) {
                    return opt;
                }
            }
            // 名称模糊匹配（包含关系）
            for (DecisionOption opt : options) {
                // First containing name wins in list order; e.g. target 驳回 against [驳回至提交, 驳回]
                // picks 驳回 from the exact pass, but target 驳 picks 驳回至提交.
                if (opt.getName() != null && opt.getName().contains(targetName)) {
                    return opt;
                }
            }
        }
        // 按编码匹配
        if (!isEmpty(targetNumber)) {
            // Number matching is exact and case-sensitive.
            for (DecisionOption opt : options) {
                if (targetNumber.equals(opt.getNumber())) {
                    return opt;
                }
            }
        }
        return null;
    }

    /**
     * 防重检查：对比新决策项名称与已有决策项，找出重复的名称
     */
    private List<String> checkDuplicates(List<DecisionOption> existing,
                                         List<DecisionOptionParam> newOptions) {
        // Returns an empty list when the node has no options, so every item counts as new.
        List<String> duplicates = new ArrayList<>(4);
        if (existing == null || existing.isEmpty()) return duplicates;

        // Comparison is by exact name only; clashes between the new items themselves are not
        // looked for.
        Set<String> existingNames = new HashSet<>(32);
        for (DecisionOption opt : existing) {
            if (opt.getName() != null) {
                existingNames.add(opt.getName());
            }
        }

        // Order follows the new items, and a name is added once per matching new item.
        for (DecisionOptionParam param : newOptions) {
            if (param.getName() != null && existingNames.contains(param.getName())) {
                duplicates.add(param.getName());
            }
        }
        return duplicates;
    }

    /**
     * 构建当前决策项列表描述（用于错误提示）
     */
    private String buildCurrentDecisionList(List<DecisionOption> existing) {
        // The text is appended to not-found errors so the model sees which options it can target.
        if (existing == null || existing.isEmpty()) {
            return ResManager.loadKDString("当前节点没有决策项", "SetDecisionOptionsFunction_42","bos-wf-formplugin");
        }
        StringBuilder sb = new StringBuilder(ResManager.loadKDString("当前决策项有：", "SetDecisionOptionsFunction_43","bos-wf-formplugin"));
        for (int i = 0; i < existing.size(); i++) {
            if (i > 0) sb.append("、");
            DecisionOption opt = existing.get(i);
            sb.append(opt.getName());
            // Options without a number show the name alone; with one they read like 同意(Consent).
            if (opt.getNumber() != null && !opt.getNumber().isEmpty()) {
                sb.append("(").append(opt.getNumber()).append(")");
            }
        }
        return sb.toString();
    }

    /**
     * 解析决策场景，LLM未指定时根据审批类型自动推断
     */
    private String resolveDecisionScene(String auditType, String userScene) {
        // A model-supplied scene is always kept, even if it does not suit the audit type.
        if (!isEmpty(userScene)) return userScene;
        if ("approve".equals(auditType)) return "approve";
        if ("reject".equals(auditType)) return "rejectToAllAuditNode";
        if ("terminate".equals(auditType)) return "terminate";
        // Unreachable from executeAdd, which only builds validated types.
        return "";
    }

    /**
     * 根据审批类型和决策场景自动生成编码，避免与已有编码重复
     */
    private String resolveNumber(String auditType, String decisionScene, List<DecisionOption> existing) {
        // Base numbers by case: approve gives Consent, terminate gives Terminate, a submit-node
        // reject gives RejectToEdit and every other reject gives Reject.
        String baseNumber;
        if ("approve".equals(auditType)) {
            baseNumber = "Consent";
        } else if ("terminate".equals(auditType)) {
            baseNumber = "Terminate";
        } else if ("rejectToEditNode".equals(decisionScene)) {
            baseNumber = "RejectToEdit";
        } else {
            baseNumber = "Reject";
        }

        // 检查编码是否已存在，如果已存在则追加序号
        Set<String> existingNumbers = new HashSet<>(32);
        // Null numbers on existing options are skipped when building the taken set.
        if (existing != null) {
            for (DecisionOption opt : existing) {
                if (opt.getNumber() != null) {
                    existingNumbers.add(opt.getNumber());
                }
            }
        }

        // First free name wins: with Reject and Reject2 taken, the loop below returns Reject3.
        if (!existingNumbers.contains(baseNumber)) {
            return baseNumber;
        }
        // Suffixes 2 through 99 are tried in order.
        for (int i = 2; i < 100; i++) {
            String candidate = baseNumber + i;
            if (!existingNumbers.contains(candidate)) {
                return candidate;
            }
        }
        // Only when all 98 suffixed numbers are taken does the current time in milliseconds become
        // the suffix.
        return baseNumber + System.currentTimeMillis();
    }

    /**
     * 生成决策项 ID（使用时间戳）
     */
    private String generateDecisionId() {
        // Delegates to nextTimeId from the base class and turns the result into a string.
        return String.valueOf(nextTimeId());
    }

    /**
     * 判断审批类型是否为 approve / reject / terminate 之一
     */
    private boolean isValidAuditType(String auditType) {
        return "approve".equals(auditType)
            || "reject".equals(auditType)
            || "terminate".equals(auditType);
    }

    /**
     * 将参数对象转换为 Map（用于 JSON 序列化）
     */
    private Map<String, Object> paramToMap(DecisionOptionParam param) {
        // name and auditType are always written, even when null, so the card handler can rely on
        // both keys.
        Map<String, Object> map = new LinkedHashMap<>(4);
        map.put("name", param.getName());
        map.put("auditType", param.getAuditType());
        if (param.getDefaultDecision() != null) {
            map.put("defaultDecision", param.getDefaultDecision());
        }
        if (param.getDecisionScene() != null) {
            map.put("decisionScene", param.getDecisionScene());
        }
        // Optional fields are written only when set; empty target lists are left out like null
        // ones.
        if (param.getRejectNodeIds() != null && !param.getRejectNodeIds().isEmpty()) {
            map.put("rejectNodeIds", param.getRejectNodeIds());
        }
        return map;
    }

    /**
     * 解析决策项参数列表
     */
    private List<DecisionOptionParam> parseDecisionOptionParams(JsonNode optionsNode) {
        List<DecisionOptionParam> list = new ArrayList<>(8);
        // Items are converted one at a time so a single malformed element is logged and skipped
        // while the rest are kept.
        for (int i = 0; i < optionsNode.size(); i++) {
            try {
                DecisionOptionParam param = OBJECT_MAPPER.treeToValue(optionsNode.get(i), DecisionOptionParam.class);
                list.add(param);
            } catch (Exception e) {
                // The raw JSON of the failed item is logged with the exception; the caller is not
                // told, so the add can go ahead with fewer items.
                log.error(String.format(ResManager.loadKDString("解析决策项参数失败: %s", "SetDecisionOptionsFunction_44","bos-wf-formplugin"), optionsNode.get(i).toString()), e);
            }
        }
        return list;
    }

    private String getStringField(JsonNode node, String field, String defaultValue) {
        // asText renders non-text values as strings, so a numeric nodeId of 5 becomes "5".
        return node.has(field) && !node.get(field).isNull() ? node.get(field).asText() : defaultValue;
    }

    private boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    private void sendCard(Map<String, Object> card, Consumer<String> rawSender) {
        // Without a raw sender the card is silently dropped and callers still return success.
        if (rawSender == null) {
            return;
        }
        // The card goes out wrapped as {type: card, card: ...} and serialized to one JSON string.
        Map<String, Object> cardWrapper = new HashMap<>(4);
        cardWrapper.put("type", "card");
        cardWrapper.put("card", card);
        rawSender.accept(SerializationUtils.toJsonString(cardWrapper));
    }
}
