/*
 * Turns a JSON process description into a saved approval-flow model, and lets a caller read or
 * extend a flow that is open in a designer page. createWorkflow validates basicInfo, builds a
 * model entity and an ordered list of element configs, then hands both to the repository service's
 * saveModel. The list holds the process root, a start event, a submit UserTask, the caller's nodes
 * in edge order and an end event, with a SequenceFlow config after each element except the root
 * and the end. getFlowTopology and addNode instead find a live view by pageId and take the
 * GraphModel of its workflowdesigner control. They then either describe that graph or run an
 * AIAddNodeAction on its BpmnModel and ask the designer plugin to redraw. Every method is static
 * and the class holds no state apart from its logger; the element counter lives only inside one
 * buildFlowConfigs call.
 */
package kd.bos.workflow.aimodeling.openapi;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.AIModelingService;
import kd.bos.workflow.aimodeling.FlowContextExtractor;
import kd.bos.workflow.aimodeling.action.AIActionResult;
import kd.bos.workflow.aimodeling.action.AIAddNodeAction;
import kd.bos.workflow.aimodeling.action.AddNodeRelation;
import kd.bos.workflow.aimodeling.model.AIAuditTask;
import kd.bos.workflow.aimodeling.model.AIFlowNode;
import kd.bos.workflow.aimodeling.model.AIJointAuditTask;
import kd.bos.workflow.aimodeling.model.AIUserTask;
import kd.bos.workflow.bpmn.diff.util.BpmnDiffUtil;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.DecisionOption;
import kd.bos.workflow.bpmn.model.SelectNodesModel;
import kd.bos.workflow.component.WorkflowDesigner;
import kd.bos.workflow.design.graph.model.GraphModel;
import kd.bos.workflow.design.plugin.WorkflowDesignerIDEPlugin;
import kd.bos.workflow.engine.WFEngineVersion;
import kd.bos.workflow.engine.WfUtils;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelEntityImpl;
import kd.bos.workflow.engine.impl.persistence.entity.design.ModelType;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;
import kd.bos.workflow.util.ViewUtil;
import kd.sdk.annotation.SdkPublic;

/**
 * 流程模型自动创建服务助手
 * <p>
 * 负责接收 AI/外部请求体中的流程定义数据，构建流程配置列表，
 * 调用标准流程模型保存接口，自动创建流程定义。
 * </p>
 *
 * @see #createWorkflow(JSONObject, JSONArray, JSONArray)
 */
@SdkPublic
public class WorkflowModelServiceHelper {

    private static final Log logger = LogFactory.getLog(WorkflowModelServiceHelper.class);

    /**
     * 根据 AI 传入的流程配置自动创建流程模型
     * <p>
     * 实体信息取自 basicInfo，并自动补全开始节点、发起节点(UserTask)与结束节点，构成完整流程：
     * 事件开始节点(StartSignalEvent) -> 发起节点(UserTask) -> 中间节点 ... -> 结束节点(EndNoneEvent)
     * </p>
     *
     * @param basicInfo 流程基本信息：processCode、processName、entraBill、entraBillName、
     *                  entraBillId、orgUnitId、businessId、categoryId（可选）、description（可选）
     * @param nodes     节点列表：[{id, type, name}, ...]
     * @param edges     边列表：[{from, to}, ...]
     * @return 流程模型 ID 字符串
     * @throws IllegalArgumentException 当必填字段缺失时抛出
     */
    public static String createWorkflow(JSONObject basicInfo, JSONArray nodes, JSONArray edges) {
        // 基本校验
        if (basicInfo == null) {
            // A null basicInfo is rejected before the try block, so it reaches the caller as
            // IllegalArgumentException rather than wrapped in RuntimeException; the blank-field
            // check below behaves the same way.
            throw new IllegalArgumentException("basicInfo must not be null");
        }
        String processName = basicInfo.getString("processName");
        String processCode = basicInfo.getString("processCode");
        String entraBill = basicInfo.getString("entraBill");
        String entraBillId = basicInfo.getString("entraBillId");
        String orgUnitId = basicInfo.getString("orgUnitId");

        // Whitespace-only values count as missing because isBlank trims. entraBillName,
        // businessId, categoryId and description are not checked; a blank entraBillName only
        // changes how the submit node is named. orgUnitId is only checked for presence, so a
        // non-numeric value fails later in Long.valueOf inside the try and is reported as a
        // creation failure.
        if (isBlank(processName) || isBlank(processCode) || isBlank(entraBill)
                || isBlank(entraBillId) || isBlank(orgUnitId)) {
            throw new IllegalArgumentException(ResManager.loadKDString(
                    "基本信息不完整，请检查流程名称、编码、单据和组织", "WorkflowModelServiceHelper_1", "bos-wf-formplugin", new Object[0]));
        }

        logger.info("createWorkflow: processName={}, processCode={}, entraBill={}, orgUnitId={}",
                processName, processCode, entraBill, orgUnitId);

        // Everything from here on, including number parsing in the builders and the save call, is
        // caught below and rethrown as RuntimeException carrying the original message and cause.
        try {
            // 1. 构建流程实体信息
            ModelEntityImpl model = buildModelEntity(basicInfo);

            // 2. 构建流程图配置列表
            List<Map<String, Object>> configs = buildFlowConfigs(basicInfo, nodes, edges);

            // 3. 构建资源参数
            Map<String, Object> resources = new HashMap<>(8);
            // The element list reaches saveModel only through this featuresConfig key; resources
            // holds nothing else.
            resources.put("featuresConfig", configs);

            // 4. 调用保存接口
            WorkflowService wfService = ServiceFactory
                    .getService(WorkflowService.class);
            // The entity and the element list are saved in one call; the id returned below is read
            // back afterwards from this same model object.
            wfService.getRepositoryService().saveModel(model, resources);

            // 5. 返回流程模型Id
            Long modelId = model.getId();
            logger.info("createWorkflow: 流程创建成功, modelId={}", modelId);

            // If the model object still has no id after saving, null is returned rather than an
            // exception thrown.
            return modelId != null ? modelId.toString() : null;
        } catch (Exception e) {
            // The failure is logged with its stack trace first, and the new RuntimeException keeps
            // e as its cause, so the original exception type is still reachable.
            logger.error(ResManager.loadKDString("createWorkflow: 流程创建异常", "WorkflowModelServiceHelper_16", "bos-wf-formplugin", new Object[0]), e);
            throw new RuntimeException(String.format(ResManager.loadKDString(
                    "流程创建失败: %s", "WorkflowModelServiceHelper_2", "bos-wf-formplugin", new Object[0]), e.getMessage()), e);
        }
    }

    // ==================== 私有方法 ====================

    /**
     * 构建流程实体信息
     */
    private static ModelEntityImpl buildModelEntity(JSONObject basicInfo) {
        // Fills a fresh entity from basicInfo without saving it; createWorkflow passes it to
        // saveModel. Every model built here is typed AuditFlow, and the current request's user id
        // becomes both creator and modifier.
        ModelEntityImpl model = new ModelEntityImpl();
        model.setName(basicInfo.getString("processName"));
        model.setKey(basicInfo.getString("processCode"));
        model.setDescription(basicInfo.getString("description"));
        model.setBusinessId(basicInfo.getString("businessId"));
        model.setType(ModelType.AuditFlow.name());

        Long userId = Long.valueOf(RequestContext.get().getUserId());
        model.setCreatorId(userId);
        model.setModifierId(userId);
        // Long.valueOf throws NumberFormatException for a non-numeric orgUnitId, which
        // createWorkflow turns into its creation-failure RuntimeException.
        model.setOrgUnitId(Long.valueOf(basicInfo.getString("orgUnitId")));

        String entraBillId = basicInfo.getString("entraBillId");
        model.setEntraBillId(entraBillId);
        model.setEntraBill(basicInfo.getString("entraBill"));

        // The application id is looked up from the bill id and used for both applicationId and
        // bizApp; buildProcessConfig repeats the same lookup for the process root config.
        String appId = WfUtils.getApplicationIdByBillId(entraBillId);
        model.setApplicationId(appId);
        model.setBizApp(appId);

        String categoryId = basicInfo.getString("categoryId");
        // categoryId is optional. Absent or empty leaves the category unset, and a value that is
        // not a whole number is only logged and skipped: for example, "12" sets 12, while "abc"
        // produces a warning and the model is still created.
        if (categoryId != null && !categoryId.isEmpty()) {
            try {
                model.setCategory(Long.valueOf(categoryId));
            } catch (NumberFormatException e) {
                logger.warn(ResManager.loadKDString("createWorkflow: categoryId 无法转为 Long: {}", "WorkflowModelServiceHelper_17", "bos-wf-formplugin", new Object[0]), categoryId);
            }
        }

        model.setCreateDate(WfUtils.now());
        model.setPrimarySubprocess("main");
        return model;
    }

    /**
     * 构建流程图配置列表
     * <p>固定包含：事件开始节点 -> 发起节点(UserTask) -> [中间节点] ... -> 结束节点</p>
     * <p>发起阶段的 entity 信息由 basicInfo 提供。</p>
     * <p>无出边的审批节点设为终审节点（finalAudit=true），其余为中间节点。</p>
     *
     * @param basicInfo 流程基本信息
     * @param nodes     节点列表（前端传入的中间节点）
     * @param edges     边列表（用于节点排序与判断终审节点）
     */
    private static List<Map<String, Object>> buildFlowConfigs(JSONObject basicInfo,
                                                              JSONArray nodes, JSONArray edges) {
        // Builds a flat, ordered element list in which each SequenceFlow config names no source or
        // target, so list position is the only thing placing a flow between its neighbours here.
        // counter numbers every element after the root from 1 upward across the whole flow. With
        // processCode P1 and two nodes, the list is Process, StartSignalEvent1, SequenceFlow2,
        // UserTask3, SequenceFlow4, AuditTask5, SequenceFlow6, AuditTask7, SequenceFlow8,
        // EndNoneEvent9.
        List<Map<String, Object>> configs = new ArrayList<>(16);
        String processCode = basicInfo.getString("processCode");
        int counter = 0;

        // 1. 流程根节点
        configs.add(buildProcessConfig(basicInfo));

        // 2. 事件开始节点
        counter++;
        // The Process root added just above takes no counter value and its number is the
        // processCode itself, so numbering of counted elements starts with this start event at 1.
        String startType = "StartSignalEvent";
        Map<String, Object> startConfig = new HashMap<>(4);
        startConfig.put("type", startType);
        startConfig.put("number", startType + counter);
        // itemId is processCode, an underscore, then the number, e.g. P1_StartSignalEvent1; every
        // element after the root follows the same pattern.
        startConfig.put("itemId", processCode + "_" + startType + counter);
        startConfig.put("name", ResManager.loadKDString("开始", "WorkflowModelServiceHelper_3", "bos-wf-formplugin", new Object[0]));
        configs.add(startConfig);

        // 3. 事件开始 -> 发起节点 连线
        counter++;
        // This flow takes counter 2, giving SequenceFlow2 and P1_SequenceFlow2 for processCode P1.
        configs.add(buildSequenceFlow(processCode, counter));

        // 4. 发起节点 (UserTask)
        // 序号统一用全流程从1递增的 counter。
        counter++;
        String userTaskNodeType = "UserTask";
        // The submit node is always the third counted element, so this is e.g. P1_UserTask3; it is
        // kept because every AuditTask or YunzhijiaTask reject option built later points back to
        // it.
        String userTaskItemId = processCode + "_" + userTaskNodeType + counter;
        // 优先取实体名称，为空时取实体编码
        String userTaskName = basicInfo.getString("entraBillName");
        // entraBillName is optional, so an absent or blank name falls back to the bill code
        // entraBill, which validation has already required to be non-blank.
        if (isBlank(userTaskName)) {
            userTaskName = basicInfo.getString("entraBill");
        }
        // UserTask 命名格式为 "<单据名称>提交"
        userTaskName = String.format(ResManager.loadKDString("%s提交", "WorkflowModelServiceHelper_4", "bos-wf-formplugin", new Object[0]), userTaskName);
        // The formatted name is also handed to buildNodeConfig, so reject options show the same
        // text as the submit node.
        configs.add(buildUserTaskConfig(basicInfo, processCode, counter, userTaskName));

        // 5. 发起节点 -> 第一个中间节点 连线
        counter++;
        // This flow is added even when nodes is empty; then it sits directly before the end event.
        configs.add(buildSequenceFlow(processCode, counter));

        // 6. 找出终点中间节点（无出边的节点）
        Set<String> finalNodeIds = findFinalNodeIds(nodes, edges);

        // 7. 构建中间节点 + 连线
        if (nodes != null && !nodes.isEmpty()) {
            // Final-node detection above works on the unordered input, and ordering only runs for
            // a non-empty list, because orderNodesByEdges reads nodes without a null check. With
            // no edges at all, every node counts as final.
            List<JSONObject> orderedNodes = orderNodesByEdges(nodes, edges);
            for (int i = 0; i < orderedNodes.size(); i++) {
                JSONObject node = orderedNodes.get(i);

                // 中间节点——序号从全流程递增 counter 获得。
                counter++;
                // Input ids are only used for ordering and final detection; the config gets a
                // generated number instead and never contains the input id.
                boolean isFinal = finalNodeIds.contains(node.getString("id"));
                configs.add(buildNodeConfig(node, basicInfo, processCode, counter,
                        isFinal, userTaskItemId, userTaskName));

                // 中间节点 -> 下一个节点/结束节点 连线
                counter++;
                // Each intermediate node is followed by exactly one SequenceFlow, so branching
                // edges in the input still produce a single linear chain of configs.
                configs.add(buildSequenceFlow(processCode, counter));
            }
        }

        // 8. 结束节点
        counter++;
        // The end event takes the last counter value, 5 plus twice the node count, e.g. 5 with no
        // nodes and 9 with two.
        String endType = "EndNoneEvent";
        Map<String, Object> endConfig = new HashMap<>(4);
        endConfig.put("type", endType);
        endConfig.put("number", endType + counter);
        endConfig.put("itemId", processCode + "_" + endType + counter);
        endConfig.put("name", ResManager.loadKDString("结束", "WorkflowModelServiceHelper_5", "bos-wf-formplugin", new Object[0]));
        configs.add(endConfig);

        return configs;
    }

    /**
     * 构建流程根节点配置
     */
    private static Map<String, Object> buildProcessConfig(JSONObject basicInfo) {
        // Root config carrying process-wide attributes; unlike the other elements it has no
        // itemId. orgUnitId is parsed again here, and an absent description or entraBillName is
        // stored as a null map value.
        Map<String, Object> config = new HashMap<>(8);
        String entraBillId = basicInfo.getString("entraBillId");
        String appId = WfUtils.getApplicationIdByBillId(entraBillId);

        config.put("bosVersion", WFEngineVersion.getVersion());
        config.put("type", "Process");
        config.put("number", basicInfo.getString("processCode"));
        config.put("name", basicInfo.getString("processName"));
        config.put("documentation", basicInfo.getString("description"));
        config.put("orgUnitId", Long.valueOf(basicInfo.getString("orgUnitId")));
        config.put("entraBill", basicInfo.getString("entraBill"));
        config.put("entraBillId", entraBillId);
        config.put("entraBillName", basicInfo.getString("entraBillName"));
        config.put("businessid", basicInfo.getString("businessId"));
        config.put("applicationId", appId);
        return config;
    }

    /**
     * 构建中间流程节点配置（类型缺省为 AuditTask）
     */
    private static Map<String, Object> buildNodeConfig(JSONObject node, JSONObject basicInfo,
                                                       String processCode, int counter,
                                                       boolean isFinal, String userTaskItemId,
                                                       String userTaskName) {
        // Entity fields come from basicInfo, not from the node JSON; only type and name are taken
        // from the node.
        Map<String, Object> config = new HashMap<>(8);
        String nodeType = node.getString("type");
        if (nodeType == null || nodeType.isEmpty()) {
            // A missing or empty type defaults to AuditTask: counter 5 with processCode P1 gives
            // number AuditTask5 and itemId P1_AuditTask5. Any other type string, including one of
            // only spaces, is used as given.
            nodeType = "AuditTask";
        }

        config.put("type", nodeType);
        config.put("number", nodeType + counter);
        config.put("itemId", processCode + "_" + nodeType + counter);
        config.put("name", node.getString("name"));
        config.put("entityNumber", basicInfo.getString("entraBill"));
        config.put("entityName", basicInfo.getString("entraBillName"));
        config.put("entityId", basicInfo.getString("entraBillId"));

        // AuditTask / YunzhijiaTask 节点注入默认决策选项（同意、驳回）
        if ("AuditTask".equals(nodeType) || "YunzhijiaTask".equals(nodeType)) {
            // Only AuditTask and YunzhijiaTask get decision options and the finalAudit flag; other
            // types keep just type, number, name and entity fields, even when they have no
            // outgoing edge.
            config.put("decisionOptions", buildDefaultDecisionOptions(userTaskItemId, userTaskName));
            // finalAudit is only ever set to true; non-final nodes simply lack the key.
            if (isFinal) {
                config.put("finalAudit", Boolean.TRUE);
            }
        }

        return config;
    }

    /**
     * 构建顺序流连线配置
     */
    private static Map<String, Object> buildSequenceFlow(String processCode, int counter) {
        // Flow configs carry only type, number and itemId; counter 4 with P1 gives SequenceFlow4
        // and P1_SequenceFlow4.
        Map<String, Object> config = new HashMap<>(4);
        String flowType = "SequenceFlow";
        config.put("type", flowType);
        config.put("number", flowType + counter);
        config.put("itemId", processCode + "_" + flowType + counter);
        return config;
    }

    /**
     * 构建发起节点(UserTask)配置，entity 信息取自 basicInfo
     *
     * @param basicInfo  流程基本信息（含 entraBill / entraBillName / entraBillId）
     * @param processCode 流程编码
     * @param counter     UserTask number 序号
     * @param userTaskName UserTask 名称（"<单据名称>提交"格式）
     */
    private static Map<String, Object> buildUserTaskConfig(JSONObject basicInfo,
                                                            String processCode, int counter,
                                                            String userTaskName) {
        // Uses the same numbering and entity fields as buildNodeConfig with type fixed to
        // UserTask; called from buildFlowConfigs, counter is always 3.
        Map<String, Object> config = new HashMap<>(8);
        String nodeType = "UserTask";
        config.put("type", nodeType);
        config.put("number", nodeType + counter);
        config.put("itemId", processCode + "_" + nodeType + counter);
        config.put("name", userTaskName);
        config.put("entityNumber", basicInfo.getString("entraBill"));
        config.put("entityName", basicInfo.getString("entraBillName"));
        config.put("entityId", basicInfo.getString("entraBillId"));
        config.put("backRejectedActivity", Boolean.FALSE);

        // UserTask 仅注入一个默认"提交"决策选项
        List<DecisionOption> options = new ArrayList<>(4);
        // The submit node gets a single option numbered "submit", with no default, scene or audit
        // type set, unlike the audit nodes' options.
        DecisionOption submitOption = new DecisionOption();
        submitOption.setId(BpmnDiffUtil.getListElementId("decisionOptions"));
        submitOption.setName(ResManager.loadKDString("提交", "WorkflowModelServiceHelper_20", "bos-wf-formplugin", new Object[0]));
        submitOption.setNumber("submit");
        options.add(submitOption);
        config.put("decisionOptions", options);

        return config;
    }

    /**
     * 构建默认决策选项列表（同意、驳回）
     *
     * @param userTaskItemId 发起节点 itemId（驳回选项指向）
     * @param userTaskName   发起节点名称（驳回选项展示）
     */
    private static List<DecisionOption> buildDefaultDecisionOptions(String userTaskItemId,
                                                                     String userTaskName) {
        // Each call creates new DecisionOption objects, each with its own id from
        // BpmnDiffUtil.getListElementId, so no option instance is shared between nodes.
        List<DecisionOption> options = new ArrayList<>(4);

        // 同意
        DecisionOption consent = new DecisionOption();
        consent.setId(BpmnDiffUtil.getListElementId("decisionOptions"));
        consent.setName(ResManager.loadKDString("同意", "WorkflowModelServiceHelper_6", "bos-wf-formplugin", new Object[0]));
        consent.setNumber("Consent");
        // Consent is the only option marked as the default decision.
        consent.setDefaultDecision(true);
        consent.setDecisionScene("approve");
        consent.setAuditType("approve");
        options.add(consent);

        // 驳回到发起节点（rejectToEditNode），注入 rejectOptions
        DecisionOption reject = new DecisionOption();
        reject.setId(BpmnDiffUtil.getListElementId("decisionOptions"));
        reject.setName(ResManager.loadKDString("驳回", "WorkflowModelServiceHelper_7", "bos-wf-formplugin", new Object[0]));
        reject.setNumber("Reject");
        // The reject option's only target is the submit node, named by the itemId and name passed
        // in from buildFlowConfigs, e.g. P1_UserTask3.
        reject.setDecisionScene("rejectToEditNode");
        reject.setAuditType("reject");
        SelectNodesModel rejectNode = new SelectNodesModel();
        rejectNode.setItemId(userTaskItemId);
        rejectNode.setName(userTaskName);
        List<SelectNodesModel> rejectOptions = new ArrayList<>(4);
        rejectOptions.add(rejectNode);
        reject.setRejectOptions(rejectOptions);
        options.add(reject);

        return options;
    }

    /**
     * 找出所有终点节点 ID（在 nodes 中但不在 edges 的 from 中出现）
     */
    private static Set<String> findFinalNodeIds(JSONArray nodes, JSONArray edges) {
        // The result is a set difference, so duplicate ids or edges change nothing. Nodes A, B, C
        // with edges A→B and B→C give {C}; with edges A→B and A→C, both B and C are final.
        Set<String> allNodeIds = new HashSet<>(32);
        if (nodes != null) {
            for (int i = 0; i < nodes.size(); i++) {
                allNodeIds.add(nodes.getJSONObject(i).getString("id"));
            }
        }

        Set<String> hasOutgoing = new HashSet<>(32);
        if (edges != null) {
            for (int i = 0; i < edges.size(); i++) {
                // Only the from side is read; an edge whose to names an unknown node still marks
                // its from node as non-final.
                hasOutgoing.add(edges.getJSONObject(i).getString("from"));
            }
        }

        // 终点 = 所有节点 - 有出边的节点
        Set<String> finalIds = new HashSet<>(allNodeIds);
        // Edge sources that are not node ids are simply absent from finalIds, so removeAll has no
        // effect on them.
        finalIds.removeAll(hasOutgoing);
        return finalIds;
    }

    /**
     * 按 edges 定义的拓扑顺序排列 nodes 列表
     * 起始节点为入度为0的节点，依据 edges 逐步遍历输出
     *
     * @param nodes 无序节点列表
     * @param edges 边列表 [{from, to}, ...]
     * @return 按拓扑顺序排列的节点列表
     */
    private static List<JSONObject> orderNodesByEdges(JSONArray nodes, JSONArray edges) {
        // 1. 以 node_id 构建索引
        Map<String, JSONObject> nodeMap = new LinkedHashMap<>(32);
        // LinkedHashMap keeps input order, which decides both which node starts the chain and the
        // order of leftovers. A duplicate id keeps its first position but maps to the last node
        // object with that id.
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            nodeMap.put(node.getString("id"), node);
        }

        // 2. 若无 edges，直接返回原始顺序
        if (edges == null || edges.isEmpty()) {
            // Without edges, the result is the input order with repeated ids collapsed into one
            // entry.
            return new ArrayList<>(nodeMap.values());
        }

        // 3. 找到所有有入边的节点
        Set<String> hasIncoming = new HashSet<>(32);
        // from -> to 映射，每个 from 只取第一条 to（分支场景仍按主路径遍历）
        Map<String, String> nextMap = new HashMap<>(32);

        // Edges naming unknown nodes are still recorded; an unknown to only ends the walk when the
        // chain reaches it.
        for (int i = 0; i < edges.size(); i++) {
            JSONObject edge = edges.getJSONObject(i);
            String from = edge.getString("from");
            String to = edge.getString("to");
            hasIncoming.add(to);
            // putIfAbsent keeps the first edge listed for each from, so A→B followed by A→C makes
            // the chain go A, B, and C is appended at the end.
            nextMap.putIfAbsent(from, to);
        }

        // 4. 找到入度为 0 的起始节点
        String startId = null;
        // The start is the first node, in input order, that no edge points to. If every node has
        // an incoming edge, as in a pure cycle, startId stays null and the walk is skipped.
        for (String nodeId : nodeMap.keySet()) {
            if (!hasIncoming.contains(nodeId)) {
                startId = nodeId;
                break;
            }
        }

        // 5. 从起始节点沿 edges 遍历输出
        List<JSONObject> ordered = new ArrayList<>(16);
        if (startId != null) {
            Set<String> visited = new HashSet<>(32);
            String currentId = startId;
            // The walk stops at a chain end, at an id that is not a node, or on revisiting a node,
            // so a cycle such as A→B→A yields A, B instead of looping.
            while (currentId != null && nodeMap.containsKey(currentId) && visited.add(currentId)) {
                ordered.add(nodeMap.get(currentId));
                currentId = nextMap.get(currentId);
            }
        }

        // 6. 若遍历未覆盖全部节点（如分支路径中未被主链访问的节点），补充到尾部
        for (JSONObject node : nodeMap.values()) {
            // Nodes not reached by the walk keep their input order at the tail: nodes A, B, C, D
            // with edges A→C and C→B give A, C, B, D.
            if (!ordered.contains(node)) {
                ordered.add(node);
            }
        }

        return ordered;
    }

    /**
     * 获取指定页面视图对应的流程拓扑信息
     *
     * @param requestBody 请求体，必须包含 pageId
     * @return Map 包含 {success, flowTopology, nodeIdNameMap}
     */
    public static Map<String, Object> getFlowTopology(Map<String, Object> requestBody) {
        // requestBody must not be null, and pageId, if present, must be a String, or the cast
        // throws ClassCastException.
        String pageId = (String) requestBody.get("pageId");
        if (isBlank(pageId)) {
            throw new IllegalArgumentException(
                    ResManager.loadKDString("pageId 不能为空", "WorkflowModelServiceHelper_8", "bos-wf-formplugin", new Object[0]));
        }

        // A null view is reported as IllegalStateException, separate from the
        // IllegalArgumentException for a blank pageId.
        IFormView view = ViewUtil.getView(pageId);
        if (view == null) {
            throw new IllegalStateException(String.format(ResManager.loadKDString(
                    "未找到页面视图，请确认设计器页面已打开（pageId=%s）", "WorkflowModelServiceHelper_9", "bos-wf-formplugin", new Object[0]), pageId));
        }

        // The control under the workflowdesigner key must be a WorkflowDesigner, or the cast
        // throws ClassCastException.
        WorkflowDesigner designer = (WorkflowDesigner) view.getControl("workflowdesigner");
        if (designer == null) {
            throw new IllegalStateException(
                    ResManager.loadKDString("未找到流程设计器控件，请确认页面已正确加载",
                            "WorkflowModelServiceHelper_10", "bos-wf-formplugin", new Object[0]));
        }
        GraphModel graphModel = designer.getGraphModel();
        logger.info("getFlowTopology: pageId={}", pageId);

        // The topology text and the id-to-name map both come from the same GraphModel; success is
        // always true here because every failure above throws instead.
        String flowTopology = FlowContextExtractor.extract(graphModel);
        Map<String, String> nodeIdNameMap = FlowContextExtractor.extractNodeNameMap(graphModel);

        Map<String, Object> ret = new HashMap<>(4);
        ret.put("success", true);
        ret.put("flowTopology", flowTopology);
        ret.put("nodeIdNameMap", nodeIdNameMap);
        return ret;
    }

    // ==================== 节点操作 ====================

    /**
     * 在指定页面的工作流设计器中添加节点
     * <p>根据 pageId 获取页面对应的 IFormView，再从视图中取 workflowdesigner 控件，
     * 使用控件自身的 GraphModel 获取 BpmnModel，
     * 然后调用 AIAddNodeAction 在 BpmnModel 上直接操作完成节点添加。</p>
     *
     * @param requestBody 请求体，必须包含：
     *                    - pageId：页面 ID（用于从 ViewUtil.getView 获取视图，再从视图取 workflowdesigner 控件）
     *                    - sourceNodeId：源节点
     *                    - targetNodeId：目标节点
     *                    - nodeDef：节点定义 {type, name, ...}（根据 type 自动反序列化为 AIAuditTask / AIJointAuditTask / AIUserTask / AIFlowNode）
     *                    可选：
     *                    - relation：serial 或 branch（不传则为 serial）
     *                    - flowReuse：整数
     * @return Map 包含 {success, message, addedNodeIds} 等字段
     */
    public static Map<String, Object> addNode(Map<String, Object> requestBody) {
        // Inputs are checked in this order: pageId, sourceNodeId, targetNodeId, nodeDef, then view
        // and control, so the first failing field is the one reported.
        String pageId = (String) requestBody.get("pageId");
        if (isBlank(pageId)) {
            throw new IllegalArgumentException(
                    ResManager.loadKDString("pageId 不能为空", "WorkflowModelServiceHelper_8", "bos-wf-formplugin", new Object[0]));
        }

        String sourceNodeId = (String) requestBody.get("sourceNodeId");
        if (isBlank(sourceNodeId)) {
            throw new IllegalArgumentException(
                    ResManager.loadKDString("sourceNodeId 不能为空",
                            "WorkflowModelServiceHelper_11", "bos-wf-formplugin", new Object[0]));
        }

        String targetNodeId = (String) requestBody.get("targetNodeId");
        if (isBlank(targetNodeId)) {
            throw new IllegalArgumentException(
                    ResManager.loadKDString("targetNodeId 不能为空",
                            "WorkflowModelServiceHelper_12", "bos-wf-formplugin", new Object[0]));
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> nodeDefMap = (Map<String, Object>) requestBody.get("nodeDef");
        // nodeDef must be a non-empty Map; a value of another type fails the cast with
        // ClassCastException.
        if (nodeDefMap == null || nodeDefMap.isEmpty()) {
            throw new IllegalArgumentException(
                    ResManager.loadKDString("nodeDef 不能为空",
                            "WorkflowModelServiceHelper_13", "bos-wf-formplugin", new Object[0]));
        }

        // 1. 根据 pageId 获取页面对应的 IFormView
        IFormView view = ViewUtil.getView(pageId);
        if (view == null) {
            throw new IllegalStateException(String.format(ResManager.loadKDString(
                    "未找到页面视图，请确认设计器页面已打开（pageId=%s）", "WorkflowModelServiceHelper_9", "bos-wf-formplugin", new Object[0]), pageId));
        }

        // 2. 从视图中获取 workflowdesigner 控件
        WorkflowDesigner designer = (WorkflowDesigner) view.getControl("workflowdesigner");
        if (designer == null) {
            throw new IllegalStateException(
                    ResManager.loadKDString("未找到流程设计器控件，请确认页面已正确加载", "WorkflowModelServiceHelper_10", "bos-wf-formplugin", new Object[0]));
        }
        GraphModel graphModel = designer.getGraphModel();
        // This same BpmnModel reference is passed both to the action and to the plugin refresh
        // below.
        BpmnModel bpmnModel = graphModel.getBpmnModel();
        logger.info("addNode: pageId={}, sourceNodeId={}, targetNodeId={}",
                pageId, sourceNodeId, targetNodeId);

        //3. 验证 sourceNodeId 和 targetNodeId 在流程中存在
        Map<String, String> nodeNameMap = FlowContextExtractor.extractNodeNameMap(graphModel);
        // Both ids are checked against the keys of the map getFlowTopology returns before
        // throwing, so one message can name both, e.g. "sourceNodeId=X, targetNodeId=Y", followed
        // by the current topology text.
        List<String> missingIds = new ArrayList<>(4);
        if (!nodeNameMap.containsKey(sourceNodeId)) {
            missingIds.add("sourceNodeId=" + sourceNodeId);
        }
        if (!nodeNameMap.containsKey(targetNodeId)) {
            missingIds.add("targetNodeId=" + targetNodeId);
        }
        if (!missingIds.isEmpty()) {
            String flowTopology = FlowContextExtractor.extract(graphModel);
            throw new IllegalArgumentException(String.format(ResManager.loadKDString(
                    "节点不存在: %1$s;  %2$s", "WorkflowModelServiceHelper_14", "bos-wf-formplugin", new Object[0]),
                    String.join(", ", missingIds), flowTopology));
        }

        //4. 构建 AIAddNodeAction 并执行
        AIAddNodeAction action = new AIAddNodeAction();
        // The two ids set here are the ones just checked against the current graph.
        action.setSourceNodeId(sourceNodeId);
        action.setTargetNodeId(targetNodeId);

        // 节点关系（可选，默认 serial）
        String relationStr = (String) requestBody.get("relation");
        // A blank relation means SERIAL; a non-blank code that AddNodeRelation.fromCode does not
        // recognize throws instead of falling back.
        if (!isBlank(relationStr)) {
            AddNodeRelation relation = AddNodeRelation.fromCode(relationStr);
            if (relation == null) {
                throw new IllegalArgumentException(
                        ResManager.loadKDString("relation 无效，可选值: serial, branch", "WorkflowModelServiceHelper_15", "bos-wf-formplugin", new Object[0]));
            }
            action.setRelation(relation);
        } else {
            action.setRelation(AddNodeRelation.SERIAL);
        }

        // 解析 nodeDef：根据 type 字段选择具体子类反序列化，避免字段丢失
        AIFlowNode nodeDef = parseNodeDef(nodeDefMap);
        // The class chosen for deserialization depends on nodeDef's type; see parseNodeDef.
        action.setNodeDef(nodeDef);

        // flowReuse（可选）
        Object flowReuseObj = requestBody.get("flowReuse");
        if (flowReuseObj != null) {
            // flowReuse is parsed from its string form, so 2 or "2" work, but 2.0, 2.5 or "x"
            // throw NumberFormatException out of addNode.
            action.setFlowReuse(Integer.parseInt(String.valueOf(flowReuseObj)));
        }

        // 执行添加节点操作——直接在控件的 BpmnModel 上操作
        AIActionResult result = AIModelingService.getInstance().executeSingle(
                action, bpmnModel);
        // Refresh below runs only when the result reports both success and needRefresh.
        logger.info("addNode: 执行完成, success={}, message={}, addedNodeIds={}, needRefresh={}",
                result.isSuccess(), result.getMessage(), result.getAddedNodeIds(), result.isNeedRefresh());

        // 5. 成功后刷新设计器视图
        if (result.isSuccess() && result.isNeedRefresh()) {
            // A refresh failure is only logged: the action has already run, and the response still
            // carries its success and message.
            try {
                FormViewPluginProxy pluginProxy = view
                        .getService(FormViewPluginProxy.class);
                WorkflowDesignerIDEPlugin plugin = (WorkflowDesignerIDEPlugin) pluginProxy
                        .getPlugin(WorkflowDesignerIDEPlugin.class.getName());
                // afterModeing runs before aiModingUpdateControl, and both receive the bpmnModel
                // the action worked on.
                plugin.afterModeing(bpmnModel);
                plugin.aiModingUpdateControl(bpmnModel);
                logger.info("addNode: 设计器视图已刷新");
            } catch (Exception e) {
                logger.warn(ResManager.loadKDString(
                        "addNode: 刷新设计器视图失败", "WorkflowModelServiceHelper_18", "bos-wf-formplugin", new Object[0]), e);
            }
        }

        // 6. 构建返回结果
        Map<String, Object> ret = new HashMap<>(16);
        // success and message are copied from the action result unchanged, so a failed action
        // returns a response rather than throwing.
        ret.put("success", result.isSuccess());
        ret.put("message", result.getMessage());
        // addedNodeIds is left out of the response when null or empty, so callers must treat a
        // missing key as no nodes added.
        if (result.getAddedNodeIds() != null && !result.getAddedNodeIds().isEmpty()) {
            ret.put("addedNodeIds", result.getAddedNodeIds());
        }
        return ret;
    }

    /**
     * 解析节点定义：根据 type 字段选择具体子类反序列化
     * <p>支持的 type 值：</p>
     * <ul>
     *   <li>AuditTask → AIAuditTask</li>
     *   <li>YunzhijiaTask → AIJointAuditTask</li>
     *   <li>UserTask → AIUserTask</li>
     *   <li>其他 → AIFlowNode（兜底）</li>
     * </ul>
     *
     * @param nodeDefMap 节点定义 Map
     * @return 反序列化后的节点对象
     */
    private static AIFlowNode parseNodeDef(Map<String, Object> nodeDefMap) {
        // type must be a String or absent, and matching is case-sensitive; a null or unlisted
        // value deserializes as plain AIFlowNode, so fields declared only by the subclasses are
        // not filled.
        String type = (String) nodeDefMap.get("type");
        Class<? extends AIFlowNode> targetClass;
        if ("AuditTask".equals(type)) {
            targetClass = AIAuditTask.class;
        } else if ("YunzhijiaTask".equals(type)) {
            targetClass = AIJointAuditTask.class;
        } else if ("UserTask".equals(type)) {
            targetClass = AIUserTask.class;
        } else {
            targetClass = AIFlowNode.class;
        }
        // fastjson maps the nodeDef entries onto the chosen class by property name; nothing else
        // from requestBody is included.
        JSONObject json = new JSONObject(nodeDefMap);
        return json.toJavaObject(targetClass);
    }

    /**
     * 判断字符串是否为空
     */
    private static boolean isBlank(String str) {
        // trim strips leading and trailing whitespace, so "  " counts as blank just like null or
        // "".
        return str == null || str.trim().isEmpty();
    }
}
