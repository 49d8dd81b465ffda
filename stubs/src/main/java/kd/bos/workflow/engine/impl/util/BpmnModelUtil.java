// Stand-in for the host platform: plain members as the plugins call them.
package kd.bos.workflow.engine.impl.util;

public class BpmnModelUtil {
    public static <R>R getActivityNameMultiKey(String p0) {
        return null;
    }
    public static <R>R getDecisionNameMultiKey(String p0, String p1) {
        return null;
    }
    /** The user task a flow from the start event leads to (the submit node), or null. */
    @SuppressWarnings("unchecked")
    public static <R>R getFirstUserTask(kd.bos.workflow.bpmn.model.Process p0) {
        for (kd.bos.workflow.bpmn.model.FlowElement e : p0 == null ? java.util.List.<kd.bos.workflow.bpmn.model.FlowElement>of() : p0.getFlowElements()) {
            if (e instanceof kd.bos.workflow.bpmn.model.UserTask && isFirstNodeByModel((kd.bos.workflow.bpmn.model.FlowNode) e)) {
                return (R) e;
            }
        }
        return null;
    }
    public static <R>R getFollowNodes(kd.bos.workflow.bpmn.model.BpmnModel p0, String p1) {
        return null;
    }
    /** The nodes of the main process one can jump to from node p1: every node but p1 itself (no flows). */
    @SuppressWarnings("unchecked")
    public static <R>R getJumpNodes(kd.bos.workflow.bpmn.model.BpmnModel p0, String p1) {
        java.util.List<kd.bos.workflow.bpmn.model.FlowElement> nodes = new java.util.ArrayList<>();
        if (p0 == null || p0.getMainProcess() == null) {
            return (R) nodes;
        }
        for (kd.bos.workflow.bpmn.model.FlowElement e : p0.getMainProcess().getFlowElements()) {
            if (e instanceof kd.bos.workflow.bpmn.model.FlowNode && !e.getId().equals(p1)) {
                nodes.add(e);
            }
        }
        return (R) nodes;
    }
    public static <R>R getMultiLangDatas(Object p0) {
        return null;
    }
    public static <R>R getMultiLangDatasBySchemeId(Long p0) {
        return null;
    }
    /** The text of the key in the resource; without a resource, the default text (p2). */
    @SuppressWarnings("unchecked")
    public static <R>R getMultiLangFieldValueFromResource(kd.bos.workflow.engine.impl.persistence.entity.design.ResourceEntity p0, String p1, String p2) {
        // Given a resource, this stub returns null rather than the key's text from that resource;
        // only the default text p2 is produced, and only when p0 is null.
        return p0 == null ? (R) new kd.bos.dataentity.entity.LocaleString(p2) : null;
    }
    /** The shape of the model JSON (among childShapes, at any depth) with the resource id, or null. */
    @SuppressWarnings("unchecked")
    public static <R>R getNodeJSON(com.alibaba.fastjson.JSONObject p0, String p1) {
        com.alibaba.fastjson.JSONArray shapes = p0 == null ? null : p0.getJSONArray("childShapes");
        for (int i = 0; shapes != null && i < shapes.size(); i++) {
            com.alibaba.fastjson.JSONObject shape = shapes.getJSONObject(i);
            if (p1 != null && p1.equals(shape.getString("resourceId"))) {
                return (R) shape;
            }
            Object inner = getNodeJSON(shape, p1);
            if (inner != null) {
                return (R) inner;
            }
        }
        return null;
    }
    public static <R>R getPreviousNodes(Object p0, String p1) {
        return null;
    }
    @SuppressWarnings("unchecked")
    public static Object getProperty(Object p0, String p1) {
        Object current = p0;
        for (String part : p1.split("\\.")) {
            if (!(current instanceof java.util.Map)) {
                return null;
            }
            current = ((java.util.Map<String, Object>) current).get(part);
        }
        return current;
    }
    /** The nodes a flow leads from to the node (walking the incoming flows back), nearest first. */
    @SuppressWarnings("unchecked")
    public static <R>R getRejectNodes(kd.bos.workflow.bpmn.model.BpmnModel p0, String p1) {
        java.util.List<kd.bos.workflow.bpmn.model.FlowElement> nodes = new java.util.ArrayList<>();
        java.util.Deque<String> todo = new java.util.ArrayDeque<>(java.util.List.of(p1));
        java.util.Set<String> seen = new java.util.HashSet<>(todo);
        while (!todo.isEmpty()) {
            kd.bos.workflow.bpmn.model.FlowElement element = p0.getFlowElement(todo.poll());
            if (!(element instanceof kd.bos.workflow.bpmn.model.FlowNode)) {
                continue;
            }
            for (kd.bos.workflow.bpmn.model.SequenceFlow flow : ((kd.bos.workflow.bpmn.model.FlowNode) element).getIncomingFlows()) {
                if (seen.add(flow.getSourceRef())) {
                    todo.add(flow.getSourceRef());
                    if (p0.getFlowElement(flow.getSourceRef()) != null) {
                        nodes.add(p0.getFlowElement(flow.getSourceRef()));
                    }
                }
            }
        }
        return (R) nodes;
    }
    public static <R>R getSimplePropertyValue(java.util.Map<String,Object> p0, String p1) {
        return null;
    }
    /**
     * The pass rule of a Yunzhijia node from its designer properties: its own rule text (throughRulesType custom), else its
     * business model (dountersign.businessModel, all vote by default) and, for a vote, what passes it (passtype, passfraction).
     */
    @SuppressWarnings("unchecked")
    public static <R>R getYunzhijiaThroughRules(kd.bos.workflow.bpmn.model.YunzhijiaTask p0, Long p1) {
        java.util.Map<String, Object> props = p0.getProperties();
        Object content = props.get("rulesContent");
        if ("custom".equals(props.get("throughRulesType")) && content != null && !content.toString().isEmpty()) {
            return (R) content.toString();
        }
        java.util.Map<String, Object> sign = props.get("dountersign") instanceof java.util.Map
            ? (java.util.Map<String, Object>) props.get("dountersign") : java.util.Collections.emptyMap();
        String model = String.valueOf(sign.getOrDefault("businessModel", "allVote"));
        switch (model) {
            case "passByOne":
                return (R) rule("一票通过：任意一人同意即通过。", model);
            case "oneVoteVeto":
                return (R) rule("一票否决：任意一人不同意即不通过。", model);
            case "custom":
                return (R) rule("自定义业务模式：由自定义接口判定是否通过。", model);
            default:
                String name = "voteOnProportion".equals(model) ? rule("按投票比例", model)
                    : "voteByPassProportion".equals(model) ? rule("按通过比例", model) : rule("全部投票", "allVote");
                Object passType = sign.get("passtype");
                if ("passByAnyOne".equals(passType)) {
                    return (R) (name + rule("：任意一人同意即通过。", "passByAnyOne"));
                }
                if ("passByFraction".equals(passType) && sign.get("passfraction") != null) {
                    return (R) (name + String.format(rule("：同意人数达到%s即通过。", "passByFraction"), sign.get("passfraction")));
                }
                return (R) (name + rule("：按同意人数的比例判定是否通过。", "passByPercent"));
        }
    }
    private static String rule(String text, String key) {
        return kd.bos.dataentity.resource.ResManager.loadKDString(text, "BpmnModelUtil_ThroughRules_" + key, "bos-wf-engine");
    }
    public static boolean hasProperty(Object p0, String p1) {
        return false;
    }
    /** Approval nodes: the audit task and the nodes built on it (Yunzhijia joint audit, SSC approve). */
    public static boolean instanceofAuditTask(String p0) {
        return "AuditTask".equals(p0) || instanceofYunzhijiaTask(p0) || instanceofSSCApprover(p0);
    }
    public static boolean instanceofAutoTask(String p0) {
        return "AutoTask".equals(p0);
    }
    public static boolean instanceofBillTask(String p0) {
        return "BillTask".equals(p0);
    }
    public static boolean instanceofSSCApprover(String p0) {
        return "SSCApprove".equals(p0);
    }
    public static boolean instanceofSSCImageUpload(String p0) {
        return "SSCImageUpload".equals(p0) || "SSCImageUploadNew".equals(p0);
    }
    /** Nodes a person handles: the user task, the approval nodes, the bill task and the SSC image upload. */
    public static boolean instanceofUserTask(String p0) {
        return instanceofUserTaskOnly(p0) || instanceofAuditTask(p0) || instanceofBillTask(p0) || instanceofSSCImageUpload(p0);
    }
    public static boolean instanceofUserTaskExcludeSSCApprove(String p0) {
        return instanceofUserTask(p0) && !instanceofSSCApprover(p0);
    }
    public static boolean instanceofUserTaskOnly(String p0) {
        return "UserTask".equals(p0);
    }
    public static boolean instanceofYunzhijiaTask(String p0) {
        return "YunzhijiaTask".equals(p0);
    }
    /** Whether a flow from the start event leads to the node. */
    public static boolean isFirstNodeByModel(kd.bos.workflow.bpmn.model.FlowNode p0) {
        for (kd.bos.workflow.bpmn.model.SequenceFlow flow : p0.getIncomingFlows()) {
            if (flow.getSourceFlowElement() instanceof kd.bos.workflow.bpmn.model.StartEvent) {
                return true;
            }
        }
        return false;
    }
    /** Held publish/import locks: process number -> user holding it. */
    private static final java.util.Map<String, String> PROCESS_MUTEX = new java.util.concurrent.ConcurrentHashMap<>();
    public static <R>R releasePublishOrImportProcessMutexLock(String p0, String p1) {
        PROCESS_MUTEX.remove(p1);
        return null;
    }
    /** Takes the lock of process p1 unless someone holds it; the result names the holder. */
    @SuppressWarnings("unchecked")
    public static <R>R requirePublishOrImportProcessMutexLock(String p0, String p1) {
        String user = String.valueOf(kd.bos.context.RequestContext.get().getUserName());
        String holder = PROCESS_MUTEX.putIfAbsent(p1, user);
        return (R) new kd.bos.workflow.engine.management.batchsetting.MutexResult(holder == null, holder == null ? user : holder);
    }
    public static <R>R setProperty(java.util.Map<String,Object> p0, String p1, Object p2) {
        return null;
    }
    public static kd.bos.dataentity.entity.ILocaleString getMultiLangFieldValue(Long procInstId, String key, kd.bos.dataentity.entity.ILocaleString defaultValue) {
        return defaultValue;
    }
    /** The key's multi-language text in the language data (texts by language, or one text); without one, the default (p2). */
    public static kd.bos.dataentity.entity.ILocaleString getMultiLangFieldValue(com.alibaba.fastjson.JSONObject p0, String p1, Object p2) {
        Object value = p0 == null || p1 == null ? null : p0.get(p1);
        if (value instanceof java.util.Map) {
            return kd.bos.dataentity.entity.LocaleString.fromMap(value);
        }
        value = value != null ? value : p2;
        return value instanceof kd.bos.dataentity.entity.ILocaleString ? (kd.bos.dataentity.entity.ILocaleString) value
            : value == null ? null : new kd.bos.dataentity.entity.LocaleString(value.toString());
    }
    public static kd.bos.dataentity.entity.ILocaleString getMultiLangFieldValue(Long p0, String p1, Object p2) {
        return null;
    }
    public static kd.bos.dataentity.entity.ILocaleString getMultiLangFieldValue(Long p0, String p1, String p2) {
        return new kd.bos.dataentity.entity.LocaleString(p2);
    }
}
