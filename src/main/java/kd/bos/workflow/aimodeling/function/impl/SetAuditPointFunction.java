/*
 * Exposes a model-callable function that turns JSON arguments into changes on an approval node's
 * audit-point settings in the current BPMN model. execute parses the arguments and checks that
 * nodeId is non-empty, that the context holds a model and that the node is an AuditTask. It then
 * dispatches on mode: guide switches the node's audit-point flag on and sends a one-button card
 * through CardBuilder, while direct edits the AuditPointModel in place through
 * applyAuditPointConfig and its helpers. Both paths mutate the BpmnModel taken from the
 * ExecutionContext. Direct mode also streams a summary listing every entry's id and position, so a
 * later call can target entries by either.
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
import kd.bos.workflow.bpmn.model.AuditPoint;
import kd.bos.workflow.bpmn.model.AuditPointModel;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;

/**
 * 设置或修改审批节点的审批要点配置。
 * <p>
 * 【触发场景】当用户表达了以下意图时调用本函数：
 * 1) 审批时重点关注某些字段或信息（如'审批时需要仔细核对合同金额'、'重点关注发票信息'、'审批前确认预算是否充足'）；
 * 2) 为审批人设置检查清单（如'添加审批检查项：核对供应商资质'、'设置手动确认项：检查附件完整性'）；
 * 3) 审批提示/提醒文本（如'在审批页面显示注意事项'、'提示审批人关注某些风险点'）；
 * 4) 关闭/停用审批要点（如'关闭审批要点'、'停用审批要点功能'）。
 * 审批要点是在审批时为审核人员展示的需要关注的要点信息，与节点决策项(SetDecisionOptionsFunction)不同——
 * 审批要点关注的是'审批人要检查什么'(辅助审批人判断)，决策项关注的是'审批人有哪些选择'(同意/驳回等)。
 * 支持两种模式：1) guide模式：当用户只说'设置审批要点'但未描述具体配置时，展示引导卡片让用户通过页面操作设置；
 * 2) direct模式：当用户明确描述了审批要点（如'添加合同金额确认的审批要点'、'设置审批要点为手动检查发票信息'）时，直接写入审批要点开关、标题和审批要点列表。
 * 【审批要点开关】当用户要求设置或修改审批要点（即新增/修改/删除auditPoints条目）时，必须同步传入auditPointWhenMatch=true以开启审批要点开关。仅当用户明确要求'关闭审批要点'/'停用审批要点'/'取消审批要点'时，才传入auditPointWhenMatch=false，此时无需传入auditPoints。
 * 审批要点类型支持：textreminder(文本提醒，仅展示提示文本) / manualchecks(手动检查，需要审批人手动勾选确认)。
 * 审批要点标题(auditPointTitle)为必填项，若用户未指定，需推测默认值（如'审批要点：{节点名称}'）。每个审批要点需指定显示名称(displayname)和详细说明(instruction)。
 * 【分录操作】审批要点列表(auditPoints)支持对单个要点进行增删改：;controlAction=add(默认)：追加新要点到已有列表末尾。用户说'再增加一条'/'追加一个'时即为此模式;controlAction=update：按id或index定位已有要点并修改属性;controlAction=remove：按id或index定位已有要点并删除;若update/remove时未传id和index，返回消息中会列出当前所有要点的ID和序号;每次操作成功后返回消息中会携带每条要点的ID及摘要，后续可直接引用ID进行修改或删除。注意：审批要点的条件规则(rule、bizrule)和错误消息(errormessage)当前版本暂不通过AI设置，仅预留参数位置。
 */
public class SetAuditPointFunction extends AbstractFunction {

    /**
     * Used only for warnings when an audit-point entry in the arguments is skipped.
     */
    private static final Log log = LogFactory.getLog(SetAuditPointFunction.class);

    @Override
    public String getName() {
        // Same string as the eventName the guide card puts on its button.
        return "setAuditPoint";
    }

    @Override
    public String getDescription() {
        // Loaded through ResManager under key SetAuditPointFunction_1 in bos-wf-formplugin; the
        // guide/direct choice and the controlAction, id and index rules it describes must stay in
        // step with execute and applyAuditPointConfig.
        return ResManager.loadKDString(
                "设置或修改审批节点的审批要点配置。" +
                        "【触发场景】当用户表达了以下意图时调用本函数：" +
                        "1) 审批时重点关注某些字段或信息（如'审批时需要仔细核对合同金额'、'重点关注发票信息'、'审批前确认预算是否充足'）；" +
                        "2) 为审批人设置检查清单（如'添加审批检查项：核对供应商资质'、'设置手动确认项：检查附件完整性'）；" +
                        "3) 审批提示/提醒文本（如'在审批页面显示注意事项'、'提示审批人关注某些风险点'）；" +
                        "4) 关闭/停用审批要点（如'关闭审批要点'、'停用审批要点功能'）。" +
                        "审批要点是在审批时为审核人员展示的需要关注的要点信息，与节点决策项(SetDecisionOptionsFunction)不同——" +
                        "审批要点关注的是'审批人要检查什么'(辅助审批人判断)，决策项关注的是'审批人有哪些选择'(同意/驳回等)。" +
                        "支持两种模式：" +
                        "1) guide模式：当用户只说'设置审批要点'但未描述具体配置时，展示引导卡片让用户通过页面操作设置；" +
                        "2) direct模式：当用户明确描述了审批要点（如'添加合同金额确认的审批要点'、'设置审批要点为手动检查发票信息'）时，直接写入审批要点开关、标题和审批要点列表。" +
                        "【审批要点开关】当用户要求设置或修改审批要点（即新增/修改/删除auditPoints条目）时，必须同步传入auditPointWhenMatch=true以开启审批要点开关。" +
                        "仅当用户明确要求'关闭审批要点'/'停用审批要点'/'取消审批要点'时，才传入auditPointWhenMatch=false，此时无需传入auditPoints。" +
                        "审批要点类型支持：textreminder(文本提醒，仅展示提示文本) / manualchecks(手动检查，需要审批人手动勾选确认)。" +
                        "审批要点标题(auditPointTitle)为必填项，若用户未指定，需推测默认值（如'审批要点：{节点名称}'）。" +
                        "每个审批要点需指定显示名称(displayname)和详细说明(instruction)。" +
                        "【分录操作】审批要点列表(auditPoints)支持对单个要点进行增删改：" +
                        ";controlAction=add(默认)：追加新要点到已有列表末尾。用户说'再增加一条'/'追加一个'时即为此模式;" +
                        "controlAction=update：按id或index定位已有要点并修改属性;" +
                        "controlAction=remove：按id或index定位已有要点并删除;" +
                        "若update/remove时未传id和index，返回消息中会列出当前所有要点的ID和序号;" +
                        "每次操作成功后返回消息中会携带每条要点的ID及摘要，后续可直接引用ID进行修改或删除。" +
                        "注意：审批要点的条件规则(rule、bizrule)和错误消息(errormessage)当前版本暂不通过AI设置，仅预留参数位置。",
                "SetAuditPointFunction_1", "bos-wf-formplugin");
    }

    /**
     * 根据 Params 定义构建函数参数 schema。
     */
    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema is derived from the Params class, and execute and applyAuditPointConfig read
        // JSON keys with the same names as its fields, so renaming a field there means changing
        // those reads too.
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    /**
     * 函数参数定义，用于生成参数 schema。
     */
    public static class Params {
        /**
         * Checked in execute: an empty value fails, otherwise it is used to look up the flow
         * element.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeId)
        private String nodeId;

        /**
         * Used only in messages, the card subtitle and the default title; it is never compared
         * with the node found by nodeId.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetParticipantFunction_nodeName)
        private String nodeName;

        /**
         * Only guide and direct are accepted, compared case-sensitively; when the key is absent or
         * null, execute falls back to guide, and any other value fails.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_mode)
        private String mode;

        /**
         * Only an explicit value is applied; when absent or null, direct mode switches the flag on
         * anyway, so only false turns audit points off.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_auditPointWhenMatch)
        private Boolean auditPointWhenMatch;

        /**
         * When absent, an existing non-empty title is kept; if there is none, a default built from
         * nodeName is written.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_auditPointTitle)
        private String auditPointTitle;

        /**
         * Processed in array order; a missing, non-array or empty value leaves the existing
         * entries untouched.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_auditPoints)
        private List<AuditPointParam> auditPoints;
    }

    /**
     * 审批要点参数项
     */
    public static class AuditPointParam {
        /**
         * remove and update are matched exactly; any other value, including a missing one, is
         * handled as add.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_AuditPointParam_controlAction)
        private String controlAction;

        /**
         * For update and remove it is tried first against existing ids; for add a non-empty value
         * replaces the generated id.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_AuditPointParam_id)
        private String id;

        /**
         * Zero-based position in the list as it stands at that point in the loop, used only when
         * id is missing or matches nothing; out-of-range values match nothing.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_AuditPointParam_index)
        private Integer index;

        /**
         * On add it defaults to textreminder; on update it is overwritten only when present. Other
         * values are stored as given and shown raw in the summary.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_AuditPointParam_type)
        private String type;

        /**
         * An add entry whose displayname is missing or empty is skipped with a warning; update
         * does not require it.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_AuditPointParam_displayname)
        private String displayname;

        /**
         * Copied as text only when present and non-null, so it stays unset on add and unchanged on
         * update otherwise.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_AuditPointParam_instruction)
        private String instruction;

        /**
         * Like needmark and immediately, applied only when present and non-null, read through
         * JsonNode.asBoolean.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_AuditPointParam_needreason)
        private Boolean needreason;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_AuditPointParam_needmark)
        private Boolean needmark;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_AuditPointParam_immediately)
        private Boolean immediately;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_AuditPointParam_ruleExpression)
        private String ruleExpression;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_AuditPointParam_bizruleExpression)
        private String bizruleExpression;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.SetAuditPointFunction_AuditPointParam_errormessage)
        private String errormessage;
    }

    @Override
    public boolean shouldInterrupt() {
        return true;
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        // From here on, a missing key and an explicit JSON null are treated the same way by
        // getStringField.
        JsonNode args = parseArguments(arguments);

        // nodeId and nodeName default to empty strings, so a missing nodeId ends in the failure
        // below instead of a lookup with null.
        String nodeId = getStringField(args, "nodeId", "");
        String nodeName = getStringField(args, "nodeName", "");
        // A call carrying only nodeId and nodeName therefore shows the guide card.
        String mode = getStringField(args, "mode", "guide");

        if (nodeId.isEmpty()) {
            return FunctionResult.fail(ResManager.loadKDString("节点ID不能为空",
                    "SetAuditPointFunction_2", "bos-wf-formplugin"));
        }

        BpmnModel bpmnModel = context.getBpmnModel();
        if (bpmnModel == null) {
            return FunctionResult.fail(ResManager.loadKDString("无法获取流程模型",
                    "SetAuditPointFunction_3", "bos-wf-formplugin"));
        }
        // instanceof is false for a null element too, so an unknown id and a non-approval node
        // both produce the same failure message.
        FlowElement element = bpmnModel.getFlowElement(nodeId);
        if (!(element instanceof AuditTask)) {
            return FunctionResult.fail(String.format(
                    ResManager.loadKDString("节点'%1$s'(%2$s)不是审批节点，不支持设置审批要点",
                            "SetAuditPointFunction_4", "bos-wf-formplugin"),
                    nodeName, nodeId));
        }

        // All validation happens before dispatch, which lets executeDirectMode cast the element
        // without checking it again. For example, mode "Guide" passes the checks but matches
        // neither branch and reaches the failure that names the value.
        if ("guide".equals(mode)) {
            return executeGuideMode(nodeId, nodeName, context);
        } else if ("direct".equals(mode)) {
            return executeDirectMode(nodeId, nodeName, args, context);
        }

        return FunctionResult.fail(
                String.format(ResManager.loadKDString("不支持的模式: %s，可选值: guide / direct",
                        "SetAuditPointFunction_5", "bos-wf-formplugin"), mode));
    }

    // ==================== guide 模式实现 ====================

    /**
     * 引导模式：展示审批要点设置的引导卡片。
     */
    private FunctionResult executeGuideMode(String nodeId, String nodeName, ExecutionContext context) {
        // 确保 AuditPointModel 存在并开启审批要点开关
        BpmnModel bpmnModel = context.getBpmnModel();
        // Runs before the card is sent, so the flag is already on in the model even if the user
        // never presses the button.
        if (bpmnModel != null) {
            FlowElement element = bpmnModel.getFlowElement(nodeId);
            if (element instanceof AuditTask) {
                AuditTask auditTask = (AuditTask) element;
                AuditPointModel auditPointModel = auditTask.getAuditPointModel();
                // A node without an AuditPointModel gets a new one here; only the switch is set,
                // and the title and entries stay as they were.
                if (auditPointModel == null) {
                    auditPointModel = new AuditPointModel();
                    auditTask.setAuditPointModel(auditPointModel);
                }
                auditPointModel.setAuditPointWhenMatch(true);
            }
        }

        // The card goes out through the context's raw sender, and the success text tells the
        // caller that the function is now waiting for the user.
        Map<String, Object> card = buildAuditPointGuideCard(nodeId, nodeName);
        CardBuilder.sendCard(card, context.getRawSender());

        return FunctionResult.success(
                String.format(ResManager.loadKDString("已向用户展示审批要点设置引导卡片，等待用户操作。节点：%s",
                        "SetAuditPointFunction_6", "bos-wf-formplugin"), nodeName));
    }

    /**
     * 构建审批要点设置引导卡片。
     * 卡片包含标题、节点名称副标题和一个"设置审批要点"按钮，
     * 点击按钮后通过 customEvent 事件 setAuditPoint 回传节点ID与名称。
     *
     * @param nodeId   节点ID
     * @param nodeName 节点名称
     * @return 卡片 Map 结构
     */
    private Map<String, Object> buildAuditPointGuideCard(String nodeId, String nodeName) {
        // LinkedHashMap keeps iteration order equal to insertion order: title, optional subtitle,
        // layout, actions.
        Map<String, Object> card = new LinkedHashMap<>(4);
        card.put("title", ResManager.loadKDString("设置审批要点", "SetAuditPointFunction_7", "bos-wf-formplugin"));
        // For a null or empty nodeName the subtitle key is left out entirely rather than shown
        // with a blank name.
        if (nodeName != null && !nodeName.isEmpty()) {
            card.put("subtitle", String.format(
                    ResManager.loadKDString("节点：%s", "SetAuditPointFunction_8", "bos-wf-formplugin"), nodeName));
        }
        card.put("layout", "vertical");

        List<Map<String, Object>> actions = new ArrayList<>(4);

        // 设置审批要点按钮：customEvent 触发
        Map<String, Object> action = new LinkedHashMap<>(4);
        action.put("label", ResManager.loadKDString("设置审批要点", "SetAuditPointFunction_7", "bos-wf-formplugin"));
        action.put("actionType", "customEvent");
        // Pressing the button raises setAuditPoint with eventData holding nodeId and nodeName, so
        // the handler knows which node to open.
        action.put("eventName", "setAuditPoint");
        Map<String, Object> eventData = new LinkedHashMap<>(4);
        eventData.put("nodeId", nodeId);
        eventData.put("nodeName", nodeName);
        action.put("eventData", eventData);
        actions.add(action);

        card.put("actions", actions);
        return card;
    }

    // ==================== direct 模式实现 ====================

    /**
     * 直接模式：根据用户描述的审批要点内容直接操作 BPMN Model。
     */
    private FunctionResult executeDirectMode(String nodeId, String nodeName, JsonNode args, ExecutionContext context) {
        BpmnModel bpmnModel = context.getBpmnModel();

        // The cast relies on execute having confirmed that this id names an AuditTask in this same
        // model.
        AuditTask auditTask = (AuditTask) bpmnModel.getFlowElement(nodeId);

        AuditPointModel auditPointModel = auditTask.getAuditPointModel();
        // Created here so applyAuditPointConfig can always work on a non-null model object.
        if (auditPointModel == null) {
            auditPointModel = new AuditPointModel();
            auditTask.setAuditPointModel(auditPointModel);
        }

        // Mutates the model in place and returns the key=value description that is embedded in the
        // summary.
        String configDesc = applyAuditPointConfig(auditPointModel, nodeName, args);
        String summary = String.format(
                ResManager.loadKDString("已更新%1$s节点的审批要点配置：%2$s",
                        "SetAuditPointFunction_9", "bos-wf-formplugin"),
                nodeName, configDesc);

        // The summary is pushed to the chunk handler only when one is set; the same text is also
        // the success result.
        if (context.getChunkHandler() != null) {
            context.getChunkHandler().accept(summary);
        }
        // Set after every direct call, because step 1 of applyAuditPointConfig always changes or
        // confirms the switch.
        context.setRefreshCtr(true);
        return FunctionResult.success(summary);
    }

    /**
     * 应用审批要点配置到 AuditPointModel。
     * 返回配置描述文本。
     *
     * <p>支持的修改范围：</p>
     * <ul>
     *   <li>审批要点开关 (auditPointWhenMatch)</li>
     *   <li>审批要点标题 (auditPointTitle)</li>
     *   <li>审批要点列表 (auditPoints) —— 按条目增删改：
     *       <ul>
     *           <li>controlAction=add（默认）→ 追加新条目到已有列表末尾</li>
     *           <li>controlAction=update → 按 id（或 index）匹配已有条目并修改其属性</li>
     *           <li>controlAction=remove → 按 id（或 index）匹配已有条目并删除</li>
     *       </ul>
     *       若无 controlAction 字段，默认视为 add。
     *       update/remove 时通过 id 或 index 定位已有条目，避免整列表替换。</li>
     * </ul>
     */
    private String applyAuditPointConfig(AuditPointModel auditPointModel, String nodeName, JsonNode args) {
        // Collects key=value parts through appendDesc; step 1 always adds one, so the result is
        // never empty.
        StringBuilder desc = new StringBuilder();

        // 1. auditPointWhenMatch
        if (args.has("auditPointWhenMatch") && !args.get("auditPointWhenMatch").isNull()) {
            // Only an explicit, non-null value reaches this branch, and false is the only way to
            // switch audit points off.
            boolean auditPointWhenMatch = args.get("auditPointWhenMatch").asBoolean();
            auditPointModel.setAuditPointWhenMatch(auditPointWhenMatch);
            appendDesc(desc,
                    ResManager.loadKDString("审批要点开关", "SetAuditPointFunction_10", "bos-wf-formplugin"),
                    auditPointWhenMatch
                            ? ResManager.loadKDString("开启", "SetAuditPointFunction_11", "bos-wf-formplugin")
                            : ResManager.loadKDString("关闭", "SetAuditPointFunction_12", "bos-wf-formplugin"));
        } else {
            // 默认开启
            auditPointModel.setAuditPointWhenMatch(true);
            // The else branch means a direct call that only edits entries or the title turns a
            // previously closed node back on; the description marks the value as a default so the
            // caller can tell it was not requested.
            appendDesc(desc,
                    ResManager.loadKDString("审批要点开关", "SetAuditPointFunction_10", "bos-wf-formplugin"),
                    ResManager.loadKDString("开启(默认)", "SetAuditPointFunction_13", "bos-wf-formplugin"));
        }

        // 2. auditPointTitle
        if (args.has("auditPointTitle") && !args.get("auditPointTitle").isNull()) {
            // An explicit empty string is still written, because only absence and JSON null count
            // as missing here.
            String auditPointTitle = args.get("auditPointTitle").asText();
            auditPointModel.setAuditPointTitle(auditPointTitle);
            appendDesc(desc,
                    ResManager.loadKDString("标题", "SetAuditPointFunction_14", "bos-wf-formplugin"), auditPointTitle);
        } else if (auditPointModel.getAuditPointTitle() == null || auditPointModel.getAuditPointTitle().isEmpty()) {
            // 默认标题
            String defaultTitle = String.format(
                    ResManager.loadKDString("审批要点：%s", "SetAuditPointFunction_15", "bos-wf-formplugin"),
                    nodeName != null && !nodeName.isEmpty() ? nodeName
                            : ResManager.loadKDString("流程节点", "SetAuditPointFunction_16", "bos-wf-formplugin"));
            // Reached only when no title exists yet; a non-empty existing title is kept and not
            // reported. For nodeName 经理审批 the format gives 审批要点：经理审批; an empty nodeName uses the
            // 流程节点 label instead.
            auditPointModel.setAuditPointTitle(defaultTitle);
            appendDesc(desc,
                    ResManager.loadKDString("标题", "SetAuditPointFunction_14", "bos-wf-formplugin"),
                    String.format(ResManager.loadKDString("%s(默认)", "SetAuditPointFunction_17", "bos-wf-formplugin"), defaultTitle));
        }

        // 3. auditPoints —— 按条目增删改
        JsonNode auditPointsNode = args.get("auditPoints");
        // A non-array or empty value skips the whole block, so neither counts nor the entry
        // listing appear in the description.
        if (auditPointsNode != null && auditPointsNode.isArray() && auditPointsNode.size() > 0) {
            // 获取已有审批要点列表（不存在则创建）
            List<AuditPoint> existingList = auditPointModel.getAuditPoints();
            // Edits go to this list, which is set back on the model after the loop whether or not
            // the getter returned null.
            if (existingList == null) {
                existingList = new ArrayList<>(8);
            }

            StringBuilder apDesc = new StringBuilder();
            // These counters feed the per-action parts of the summary; skipped entries and updates
            // or removals that match nothing are not counted.
            int addCount = 0;
            int updateCount = 0;
            int removeCount = 0;

            // Entries act on the list as it changes, so an index in a later entry refers to
            // positions after earlier removals and additions. With entries A, B, C, two entries
            // each removing index 0 delete A and then B.
            for (int i = 0; i < auditPointsNode.size(); i++) {
                JsonNode apNode = auditPointsNode.get(i);
                // A null array element is skipped with a warning and the remaining entries are
                // still processed.
                if (apNode == null || apNode.isNull()) {
                    log.warn(ResManager.loadKDString("审批要点条目为空，跳过",
                            "SetAuditPointFunction_28", "bos-wf-formplugin"));
                    continue;
                }

                // A missing or null controlAction makes the entry an add.
                String controlAction = getStringField(apNode, "controlAction", "add");

                if ("remove".equals(controlAction)) {
                    // 删除模式：按 id 或 index 匹配已有条目并移除
                    AuditPoint target = findAuditPointByIdOrIndex(existingList, apNode);
                    // A remove or update that matches nothing is dropped without a warning; the
                    // listing added below still shows the caller which ids exist.
                    if (target != null) {
                        existingList.remove(target);
                        removeCount++;
                    }
                } else if ("update".equals(controlAction)) {
                    // 修改模式：按 id 或 index 匹配已有条目并更新字段
                    AuditPoint target = findAuditPointByIdOrIndex(existingList, apNode);
                    if (target != null) {
                        // Only keys present in the entry are copied; the rest of the matched entry
                        // keeps its values.
                        applyAuditPointFields(target, apNode);
                        updateCount++;
                    }
                } else {
                    // 新增模式（默认）：追加到列表末尾
                    String displayname = getStringField(apNode, "displayname", "");
                    // Unlike update, add needs a name; an entry without one leaves the list and
                    // the counters unchanged.
                    if (displayname.isEmpty()) {
                        log.warn(ResManager.loadKDString("审批要点缺少显示名称，跳过该条目",
                                "SetAuditPointFunction_27", "bos-wf-formplugin"));
                        continue;
                    }
                    // The new entry gets a generated id first. A supplied id replaces it without
                    // any check against existing ids, so with a repeated id, later id lookups stop
                    // at whichever copy comes first in the list.
                    AuditPoint auditPoint = buildAuditPointFromNode(apNode);
                    // 如果 AI 指定了 id，优先使用 AI 指定的 id
                    String paramId = getStringField(apNode, "id", null);
                    if (paramId != null && !paramId.isEmpty()) {
                        auditPoint.setId(paramId);
                    }
                    existingList.add(auditPoint);
                    addCount++;
                }
            }

            // 将更新后的列表回填到 AuditPointModel
            auditPointModel.setAuditPoints(existingList);

            // Counts appear only when non-zero; two adds and one removal give 新增=2条，删除=1条 ahead of
            // the entry listing.
            if (addCount > 0) {
                appendDesc(apDesc,
                        ResManager.loadKDString("新增", "SetAuditPointFunction_18", "bos-wf-formplugin"),
                        String.format(ResManager.loadKDString("%s条", "SetAuditPointFunction_21", "bos-wf-formplugin"), addCount));
            }
            if (updateCount > 0) {
                appendDesc(apDesc,
                        ResManager.loadKDString("修改", "SetAuditPointFunction_19", "bos-wf-formplugin"),
                        String.format(ResManager.loadKDString("%s条", "SetAuditPointFunction_21", "bos-wf-formplugin"), updateCount));
            }
            if (removeCount > 0) {
                appendDesc(apDesc,
                        ResManager.loadKDString("删除", "SetAuditPointFunction_20", "bos-wf-formplugin"),
                        String.format(ResManager.loadKDString("%s条", "SetAuditPointFunction_21", "bos-wf-formplugin"), removeCount));
            }
            // 操作结果摘要：列出更新后的全量列表及 ID，便于 AI 后续继续删改
            int seq = 0;
            // Lists every entry after the changes as [position]ID:id type:name, joined by "; ",
            // for example [0]ID:a 文本提醒:核对金额; [1]ID:b 手动检查:检查附件. An entry without an id prints as
            // ID:null.
            for (AuditPoint ap : existingList) {
                if (apDesc.length() > 0) apDesc.append("; ");
                apDesc.append("[").append(seq).append("]ID:").append(ap.getId())
                        .append(" ").append(buildAuditPointSummary(ap));
                seq++;
            }
            // apDesc stays empty only when nothing was counted and the resulting list is empty, in
            // which case no 审批要点 part is added.
            if (apDesc.length() > 0) {
                appendDesc(desc,
                        ResManager.loadKDString("审批要点", "SetAuditPointFunction_22", "bos-wf-formplugin"),
                        apDesc.toString());
            }
        }

        if (desc.length() == 0) {
            desc.append(ResManager.loadKDString("（无变更）", "SetAuditPointFunction_23", "bos-wf-formplugin"));
        }

        return desc.toString();
    }

    /**
     * 根据参数节点中的 id 或 index 在已有审批要点列表中定位目标条目。
     * <ul>
     *   <li>优先通过 id 精确匹配</li>
     *   <li>若 id 为空或未匹配到，则通过 index（从 0 开始的下标）匹配</li>
     *   <li>均未匹配到时返回 null</li>
     * </ul>
     *
     * @param list     已有审批要点列表
     * @param apNode   AI 传入的审批要点节点（包含 id 或 index）
     * @return 匹配到的 AuditPoint，未匹配到返回 null
     */
    private AuditPoint findAuditPointByIdOrIndex(List<AuditPoint> list, JsonNode apNode) {
        // An empty or missing list matches nothing, so update or remove on a node without entries
        // changes nothing.
        if (list == null || list.isEmpty() || apNode == null || apNode.isNull()) {
            return null;
        }
        // 优先使用 id 匹配
        String id = getStringField(apNode, "id", null);
        // Ids are compared with equals, so the match is exact and case-sensitive, and the first
        // entry in list order wins.
        if (id != null && !id.isEmpty()) {
            for (AuditPoint ap : list) {
                if (id.equals(ap.getId())) {
                    return ap;
                }
            }
        }
        // 其次使用 index 匹配
        if (apNode.has("index") && !apNode.get("index").isNull()) {
            // This is reached even when an id was given but matched nothing, so an id that matches
            // nothing plus a valid index still targets that position.
            int idx = apNode.get("index").asInt();
            // Negative or too-large values give null; index 3 on a three-entry list matches
            // nothing.
            if (idx >= 0 && idx < list.size()) {
                return list.get(idx);
            }
        }
        return null;
    }

    /**
     * 将 JSON 节点中的字段值应用到已有的 AuditPoint 实例上。
     * 仅覆盖 JSON 中存在的非空字段，未提供的字段保持原值不变。
     *
     * @param ap      已有审批要点对象
     * @param apNode  AI 传入的审批要点节点
     */
    private void applyAuditPointFields(AuditPoint ap, JsonNode apNode) {
        // Partial update: an entry like {"controlAction":"update","id":"x","needmark":true}
        // changes only needmark on the matched point.
        if (apNode == null || apNode.isNull()) {
            return;
        }
        // 类型
        if (apNode.has("type") && !apNode.get("type").isNull()) {
            // The value is stored as given and not checked against textreminder or manualchecks.
            ap.setType(apNode.get("type").asText());
        }
        // 显示名称
        if (apNode.has("displayname") && !apNode.get("displayname").isNull()) {
            // An empty string is accepted here, unlike add, which skips nameless entries; the
            // summary then shows (未命名).
            ap.setDisplayname(apNode.get("displayname").asText());
        }
        // 详细说明
        if (apNode.has("instruction") && !apNode.get("instruction").isNull()) {
            ap.setInstruction(apNode.get("instruction").asText());
        }
        if (apNode.has("needreason") && !apNode.get("needreason").isNull()) {
            ap.setNeedreason(apNode.get("needreason").asBoolean());
        }
        if (apNode.has("needmark") && !apNode.get("needmark").isNull()) {
            ap.setNeedmark(apNode.get("needmark").asBoolean());
        }
        if (apNode.has("immediately") && !apNode.get("immediately").isNull()) {
            ap.setImmediately(apNode.get("immediately").asBoolean());
        }
    }

    /**
     * 从 JSON 节点构建 AuditPoint 对象。
     * 当前版本暂不处理条件规则(rule/bizrule)和错误消息(errormessage)参数。
     */
    private AuditPoint buildAuditPointFromNode(JsonNode node) {
        // The add branch skips null elements before calling this, so the exception is reached only
        // by a different caller.
        if (node == null || node.isNull()) {
            throw new IllegalArgumentException(
                    ResManager.loadKDString("审批要点数据不能为空",
                            "SetAuditPointFunction_29", "bos-wf-formplugin"));
        }
        AuditPoint ap = new AuditPoint();
        // Every new entry starts with a generated id, which the add branch replaces when the
        // argument supplies a non-empty one.
        ap.setId(generateAuditPointId());
        // A missing type yields a text reminder; displayname falls back to empty, though the add
        // branch has already required a non-empty one.
        ap.setType(getStringField(node, "type", "textreminder"));
        ap.setDisplayname(getStringField(node, "displayname", ""));
        if (node.has("instruction") && !node.get("instruction").isNull()) {
            ap.setInstruction(node.get("instruction").asText());
        }
        // Booleans that are absent or null are never set here, so the entry keeps whatever
        // AuditPoint holds by default.
        if (node.has("needreason") && !node.get("needreason").isNull()) {
            ap.setNeedreason(node.get("needreason").asBoolean());
        }
        if (node.has("needmark") && !node.get("needmark").isNull()) {
            ap.setNeedmark(node.get("needmark").asBoolean());
        }
        if (node.has("immediately") && !node.get("immediately").isNull()) {
            ap.setImmediately(node.get("immediately").asBoolean());
        }
        return ap;
    }

    /**
     * 构建审批要点摘要描述。
     */
    private String buildAuditPointSummary(AuditPoint ap) {
        String typeLabel;
        // The two known types map to localized labels; any other value, including null, is used as
        // it is, so a null type prints as null:name.
        if ("textreminder".equals(ap.getType())) {
            typeLabel = ResManager.loadKDString("文本提醒", "SetAuditPointFunction_24", "bos-wf-formplugin");
        } else if ("manualchecks".equals(ap.getType())) {
            typeLabel = ResManager.loadKDString("手动检查", "SetAuditPointFunction_25", "bos-wf-formplugin");
        } else {
            typeLabel = ap.getType();
        }
        // A null or empty name is shown as (未命名), so every listed entry has readable text after
        // the colon.
        String name = ap.getDisplayname() != null && !ap.getDisplayname().isEmpty()
                ? ap.getDisplayname()
                : ResManager.loadKDString("(未命名)", "SetAuditPointFunction_26", "bos-wf-formplugin");
        return typeLabel + ":" + name;
    }

    /**
     * 生成唯一的审批要点ID（基于当前毫秒数，同一毫秒内递增）。
     */
    private String generateAuditPointId() {
        // Turns the value from nextTimeId into decimal text for use as an entry id.
        return String.valueOf(nextTimeId());
    }

    // ==================== 工具方法 ====================

    private void appendDesc(StringBuilder desc, String key, String value) {
        // Parts are joined with a full-width comma, giving text such as 审批要点开关=开启，标题=审批要点：经理审批.
        if (desc.length() > 0) desc.append("，");
        desc.append(key).append("=").append(value);
    }

    private String getStringField(JsonNode node, String field, String defaultValue) {
        if (node == null) return defaultValue;
        // A null node, a missing key and JSON null all return the default; any other node becomes
        // text via asText, so a number 5 becomes "5", and an explicit empty string is returned as
        // is.
        return node.has(field) && !node.get(field).isNull() ? node.get(field).asText() : defaultValue;
    }
}
