/*
 * Turns a nodes-plus-edges topology JSON into designer-style BPMN JSON and, on request, into a
 * BpmnModel. buildBpmnJson first derives the process id and a translation that pins the anchor
 * node's center at (350,100). It then numbers the nodes and flows from one shared counter and
 * pre-computes each node's outgoing flow ids, because node shapes are emitted before edge shapes
 * yet must list their outgoing flows. Node shapes are sized from a fixed per-type table and
 * positioned by their center. The root object carries the process-level properties. buildBpmnModel
 * serializes that JSON, parses it with Jackson, and hands it to BpmnJsonConverter. The static
 * tables are only read after class initialization.
 */
package kd.bos.workflow.aimodeling;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.util.StringUtils;
import kd.bos.workflow.bpmn.converter.BpmnJsonConverter;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 从 AI 返回的简易拓扑 JSON（nodes + edges）按固定规则生成 BPMN JSON。
 * 
 * 简易 JSON 格式：
 * {
 *   "nodes": [{"id":"1","type":"StartSignalEvent","name":"提交申请","x":0,"y":0}, ...],
 *   "edges": [{"from":"1","to":"2","name":""}, ...]
 * }
 * 
 * 单位：x 的 1 个逻辑单位 = 250px，y 的 1 个逻辑单位 = 150px。
 * 坐标：Start 节点（无 Start 节点时取最上、最左的节点）的中心锚定在绝对坐标 (350,100)。
 */
public class TopologyBpmnBuilder {

    /** 起始节点中心的绝对坐标锚点 */
    private static final double ANCHOR_X = 350;
    private static final double ANCHOR_Y = 100;

    /** 逻辑单位换算为像素：x × 250px，y × 150px */
    private static final double SCALE_X = 250;
    private static final double SCALE_Y = 150;

    // ==================== 固定规则：节点尺寸 ====================

    /** 各节点类型的绘图尺寸 (width, height) */
    private static final Map<String, int[]> NODE_SIZE_MAP = new HashMap<>();

    static {
        // 事件
        NODE_SIZE_MAP.put("StartSignalEvent",    new int[]{115, 45});
        NODE_SIZE_MAP.put("StartNoneEvent",      new int[]{115, 45});
        NODE_SIZE_MAP.put("EndNoneEvent",        new int[]{115, 45});
        NODE_SIZE_MAP.put("EndTerminateEvent",   new int[]{115, 45});

        // 任务
        NODE_SIZE_MAP.put("UserTask",            new int[]{150, 56});
        NODE_SIZE_MAP.put("AuditTask",           new int[]{150, 50});
        NODE_SIZE_MAP.put("YunzhijiaTask",       new int[]{150, 50});
        NODE_SIZE_MAP.put("NotifyTask",          new int[]{150, 50});
        NODE_SIZE_MAP.put("AutoTask",            new int[]{150, 50});
        NODE_SIZE_MAP.put("WaitTask",            new int[]{150, 50});
        NODE_SIZE_MAP.put("CallActivity",        new int[]{150, 50});
        NODE_SIZE_MAP.put("BroadcastTask",       new int[]{150, 50});
        NODE_SIZE_MAP.put("DecisionTask",        new int[]{150, 50});

        // 网关
        NODE_SIZE_MAP.put("ExclusiveGateway",    new int[]{40, 40});
        NODE_SIZE_MAP.put("ParallelGateway",     new int[]{40, 40});
        NODE_SIZE_MAP.put("InclusiveGateway",    new int[]{40, 40});
    }

    /** 默认节点尺寸（未列出类型） */
    private static final int[] DEFAULT_SIZE = new int[]{120, 40};

    // ==================== 固定规则：样式/容器 ====================

    private static final String NODE_STYLE_TPL =
            "shape=ierp.bpmn.%s;whiteSpace=wrap;spacingLeft=50;spacingRight=10;overflow=hidden;";
    private static final String EDGE_STYLE =
            "edgeStyle=orthogonalEdgeStyle;rounded=1;html=1;jettySize=auto;orthogonalLoop=1;";

    // ==================== 入口 ====================

    /**
     * 从简易拓扑 JSON 构建 BpmnModel。
     */
    public static BpmnModel buildBpmnModel(
            JSONObject simpleJson,
            String processName, String processNumber,
            String entraBill, String entraBillId, String entraBillName,
            long orgId) {

        // The fastjson tree is written to a string and re-read with Jackson because the converter
        // takes a Jackson JsonNode. Any parse or conversion failure is rethrown as an unchecked
        // RuntimeException that keeps the cause.
        JSONObject bpmnJson = buildBpmnJson(simpleJson, processName, processNumber,
                entraBill, entraBillId, entraBillName, orgId);
        try {
            ObjectMapper mapper = new ObjectMapper();
            JsonNode jsonNode = mapper.readTree(bpmnJson.toJSONString());
            BpmnModel bpmnModel = new BpmnJsonConverter().convertToBpmnModel(jsonNode);
            // The model gets its own timestamp after conversion, separate from the modifyTimeStamp
            // written into the root JSON.
            bpmnModel.setModifyTimeStamp(System.currentTimeMillis());
            return bpmnModel;
        } catch (Exception e) {
            throw new RuntimeException("Failed to convert JSON to BpmnModel", e);
        }
    }

    // ==================== JSON 构建 ====================

    /**
     * 从简易拓扑 JSON 构建完整 BPMN JSON（含容器、属性、坐标）。
     */
    public static JSONObject buildBpmnJson(
            JSONObject simpleJson,
            String processName, String processNumber,
            String entraBill, String entraBillId, String entraBillName,
            long orgId) {

        // ---- 累积变量 ----
        int seq = 0;

        // The input must contain both the "nodes" and "edges" arrays, since both are iterated
        // without a null check.
        JSONArray nodes = simpleJson.getJSONArray("nodes");
        JSONArray edges = simpleJson.getJSONArray("edges");
        // An empty processNumber falls back to a generated id. For example, entraBill "er_bill"
        // gives "Proc_er_bill_audit". This id prefixes every resourceId and also names the process
        // signal.
        String processId = StringUtils.isEmpty(processNumber)
                ? "Proc_" + entraBill + "_audit" : processNumber;

        // ---- 预计算偏移 ----
        double[] offset = calcOffset(nodes);

        // ---- 生成 resourceId / number ----
        Map<String, String> idToResId = new LinkedHashMap<>(16);
        Map<String, String> idToNumber = new LinkedHashMap<>(16);

        // seq is shared with the edge loop, so nodes take numbers 1..N and flows continue from
        // N+1, and numbers stay unique across both. For example, Start, UserTask and End with two
        // edges give StartSignalEvent1, UserTask2, EndNoneEvent3, SequenceFlow4 and SequenceFlow5.
        // If two nodes share an id, the later entry overwrites the maps.
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject n = nodes.getJSONObject(i);
            seq++;
            String number = n.getString("type") + seq;
            String resId = processId + "_" + number;
            idToResId.put(n.getString("id"), resId);
            idToNumber.put(n.getString("id"), number);
        }

        // flowResId 预生成
        Map<String, List<String>> outFlowMap = new HashMap<>(16);
        List<String> flowResIds = new ArrayList<>(10);
        List<String> flowNumbers = new ArrayList<>(10);
        // flowResIds and flowNumbers are kept in edge order because buildEdgeShapes reads them by
        // the same index i. outFlowMap groups flow ids by source node id, in edge order.
        for (int i = 0; i < edges.size(); i++) {
            JSONObject e = edges.getJSONObject(i);
            seq++;
            String fn = "SequenceFlow" + seq;
            String fResId = processId + "_" + fn;
            flowResIds.add(fResId);
            flowNumbers.add(fn);
            String from = e.getString("from");
            if (!outFlowMap.containsKey(from)) {
                outFlowMap.put(from, new ArrayList<String>());
            }
            outFlowMap.get(from).add(fResId);
        }

        // ---- 构建 childShapes ----
        JSONArray childShapes = new JSONArray();
        // Node shapes are added to childShapes before edge shapes.
        buildNodeShapes(nodes, idToResId, idToNumber, outFlowMap, offset, processId,
                entraBill, entraBillId, entraBillName, childShapes);
        buildEdgeShapes(edges, flowResIds, flowNumbers, idToResId, childShapes);
        return assembleRoot(processId, processName, processNumber, entraBill, entraBillId,
                entraBillName, orgId, childShapes);
    }

    // ==================== JSON 碎片方法 ====================

    private static double[] calcOffset(JSONArray nodes) {
        double startX = 0, startY = 0;
        boolean foundStart = false;
        // The first node in array order whose type starts with "Start" is the anchor. Without one,
        // the node with the smallest scaled y wins, and ties go to the smaller x. The return value
        // is the translation added to every scaled position. For example, a start node at (1,2)
        // scales to (250,300), giving an offset of (100,-200).
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject n = nodes.getJSONObject(i);
            String type = n.getString("type");
            if (type != null && type.startsWith("Start")) {
                startX = n.getDoubleValue("x") * SCALE_X;
                startY = n.getDoubleValue("y") * SCALE_Y;
                foundStart = true;
                break;
            }
        }
        if (!foundStart) {
            startX = Double.MAX_VALUE;
            startY = Double.MAX_VALUE;
            for (int i = 0; i < nodes.size(); i++) {
                JSONObject n = nodes.getJSONObject(i);
                double nx = n.getDoubleValue("x") * SCALE_X;
                double ny = n.getDoubleValue("y") * SCALE_Y;
                if (ny < startY || (ny == startY && nx < startX)) {
                    startX = nx;
                    startY = ny;
                }
            }
        }
        return new double[]{ANCHOR_X - startX, ANCHOR_Y - startY};
    }

    private static void buildNodeShapes(JSONArray nodes, Map<String, String> idToResId,
            Map<String, String> idToNumber, Map<String, List<String>> outFlowMap,
            double[] offset, String processId, String entraBill, String entraBillId,
            String entraBillName, JSONArray childShapes) {
        for (int i = 0; i < nodes.size(); i++) {
            JSONObject n = nodes.getJSONObject(i);
            String nid = n.getString("id");
            String type = n.getString("type");
            String name = n.getString("name");
            String resId = idToResId.get(nid);
            String number = idToNumber.get(nid);

            // 坐标：逻辑单位 → 绝对（节点中心） → 绘图左上角
            double absX = n.getDoubleValue("x") * SCALE_X + offset[0];
            double absY = n.getDoubleValue("y") * SCALE_Y + offset[1];
            // Types missing from the table, including any custom type, get the 120×40 default
            // size.
            int[] size = NODE_SIZE_MAP.containsKey(type) ? NODE_SIZE_MAP.get(type) : DEFAULT_SIZE;
            double drawX = absX - size[0] / 2.0;
            double drawY = absY - size[1] / 2.0;

            // The true flag gives an insertion-ordered JSONObject, so keys serialize in the order
            // they are put.
            JSONObject shape = new JSONObject(true);
            shape.put("bounds", buildBounds(drawX, drawY, size[0], size[1]));
            shape.put("resourceId", resId);
            shape.put("childShapes", new JSONArray());
            shape.put("stencil", new JSONObject().fluentPut("id", type));
            shape.put("style", String.format(NODE_STYLE_TPL, type));
            shape.put("dynamic", false);
            shape.put("addSign", false);

            JSONObject props = new JSONObject(true);
            props.put("itemId", resId);
            props.put("number", number);
            props.put("name", name);

            if ("StartSignalEvent".equals(type)) {
                // The signal reference points at the signal definition that assembleRoot registers
                // with the same processId.
                props.put("signalref", processId);
            }
            // Types whose name contains "Start" or "End" get no entity properties. Every other
            // type gets entity fields, with null inputs written as empty strings. Only UserTask,
            // AuditTask and YunzhijiaTask also get processing pages and a billSetting whose mobile
            // form key is entraBill + "_mob".
            if (!type.contains("Start") && !type.contains("End")) {
                props.put("entityNumber", entraBill != null ? entraBill : "");
                props.put("entityName", entraBillName != null ? entraBillName : "");
                props.put("entityId", entraBillId != null ? entraBillId : "");
                if ("UserTask".equals(type)) {
                    props.put("processingPage", "wf_approvalbill");
                    props.put("processingMobilePage", "wf_approvalbillmob");
                    props.put("billSetting", new JSONObject()
                            .fluentPut("formKey", entraBill != null ? entraBill : "")
                            .fluentPut("mobilFormKey", entraBill != null ? entraBill + "_mob" : ""));
                } else if ("AuditTask".equals(type) || "YunzhijiaTask".equals(type)) {
                    props.put("processingPage", "wf_approvalpage_bac");
                    props.put("processingMobilePage", "wf_approvalpagemobile_bac");
                    props.put("billSetting", new JSONObject()
                            .fluentPut("formKey", entraBill != null ? entraBill : "")
                            .fluentPut("mobilFormKey", entraBill != null ? entraBill + "_mob" : ""));
                }
            }
            shape.put("properties", props);

            JSONArray outgoing = new JSONArray();
            // Nodes with no outgoing edges get an empty outgoing array rather than omitting the
            // key.
            List<String> outs = outFlowMap.get(nid);
            if (outs != null) {
                for (String fid : outs) {
                    outgoing.add(new JSONObject().fluentPut("resourceId", fid));
                }
            }
            shape.put("outgoing", outgoing);
            childShapes.add(shape);
        }
    }

    private static void buildEdgeShapes(JSONArray edges, List<String> flowResIds,
            List<String> flowNumbers, Map<String, String> idToResId, JSONArray childShapes) {

        for (int i = 0; i < edges.size(); i++) {
            JSONObject e = edges.getJSONObject(i);
            String fResId = flowResIds.get(i);
            String fNumber = flowNumbers.get(i);
            // Endpoints are mapped through idToResId, so an edge that names an id absent from
            // nodes gets a null source or target resourceId.
            String sourceRef = idToResId.get(e.getString("from"));
            String targetRef = idToResId.get(e.getString("to"));
            String edgeName = e.getString("name");

            JSONObject seqFlow = new JSONObject(true);
            seqFlow.put("childShapes", new JSONArray());
            seqFlow.put("stencil", new JSONObject().fluentPut("id", "SequenceFlow"));
            // Flows carry zero bounds and an empty docker list, so positions are carried only by
            // the node bounds.
            seqFlow.put("bounds", new JSONObject()
                    .fluentPut("upperLeft", new JSONObject().fluentPut("x", 0).fluentPut("y", 0))
                    .fluentPut("lowerRight", new JSONObject().fluentPut("x", 0).fluentPut("y", 0)));
            seqFlow.put("resourceId", fResId);
            seqFlow.put("dockers", new JSONArray());
            seqFlow.put("style", EDGE_STYLE);
            seqFlow.put("dynamic", false);
            seqFlow.put("addSign", false);
            // A flow's outgoing list holds just its target, which mirrors the target field.
            seqFlow.put("outgoing", new JSONArray().fluentAdd(
                    new JSONObject().fluentPut("resourceId", targetRef)));
            seqFlow.put("target", new JSONObject().fluentPut("resourceId", targetRef));
            seqFlow.put("source", new JSONObject().fluentPut("resourceId", sourceRef));

            JSONObject fProps = new JSONObject(true);
            fProps.put("itemId", fResId);
            fProps.put("number", fNumber);
            fProps.put("name", edgeName != null ? edgeName : "");
            seqFlow.put("properties", fProps);

            seqFlow.put("label", new JSONObject()
                    .fluentPut("geometry", new JSONObject()
                            .fluentPut("x", 0.0).fluentPut("y", 0.0)
                            .fluentPut("offset", new JSONObject().fluentPut("x", 0.0).fluentPut("y", 0.0))
                    ));
            childShapes.add(seqFlow);
        }
    }

    private static JSONObject assembleRoot(String processId, String processName,
            String processNumber, String entraBill, String entraBillId, String entraBillName,
            long orgId, JSONArray childShapes) {

        JSONObject root = new JSONObject(true);
        // The canvas bounds are fixed at 2000×1500 whatever the node positions are, and the root
        // resourceId is the constant "node_1".
        root.put("bounds", new JSONObject()
                .fluentPut("upperLeft", new JSONObject().fluentPut("x", 0.0).fluentPut("y", 0.0))
                .fluentPut("lowerRight", new JSONObject().fluentPut("x", 2000.0).fluentPut("y", 1500.0)));
        root.put("resourceId", "node_1");
        root.put("stencil", new JSONObject().fluentPut("id", "BPMNDiagram"));
        root.put("stencilset", new JSONObject().fluentPut("namespace", "http://b3mn.org/stencilset/bpmn2.0#")
                .fluentPut("url", "../editor/stencilsets/bpmn2.0/bpmn2.0.json"));
        root.put("modifyTimeStamp", System.currentTimeMillis());

        JSONObject processProps = new JSONObject(true);
        processProps.put("process_id", processId);
        // The number falls back to processId. entraBillName below falls back to entraBill, and
        // entraBillId falls back to an empty string.
        processProps.put("number", StringUtils.isEmpty(processNumber) ? processId : processNumber);
        processProps.put("name", processName);
        processProps.put("processType", "AuditFlow");
        processProps.put("processMode", "manual");
        processProps.put("subProcess", false);
        processProps.put("entraBill", entraBill);
        processProps.put("entraBillName", entraBillName != null ? entraBillName : entraBill);
        processProps.put("entraBillId", entraBillId != null ? entraBillId : "");
        processProps.put("orgUnitId", orgId);
        // A single signal definition whose id and name are the processId is registered, which is
        // the target of StartSignalEvent's signalref.
        processProps.put("signaldefinitions", new JSONArray()
                .fluentAdd(new JSONObject()
                        .fluentPut("id", processId)
                        .fluentPut("name", processId)));
        processProps.put("messagedefinitions", new JSONArray());
        processProps.put("withdrawProcInAuditing", false);
        processProps.put("whenSamePerson", new JSONObject().fluentPut("whenSamePersonBtn", false));
        processProps.put("afterAudit", new JSONObject().fluentPut("afterAuditbtn", false));
        processProps.put("allowNextPersonSettingModel", new JSONObject().fluentPut("allowNextPersonWhenMatch", false));
        processProps.put("extAttrGroup", new JSONObject());
        processProps.put("variableGroup", new JSONObject());
        processProps.put("eventlisteners", new JSONObject()
                .fluentPut("eventListeners", new JSONArray()));

        root.put("properties", processProps);
        root.put("childShapes", childShapes);
        return root;
    }

    // ==================== JSON 工具 ====================

    private static JSONObject buildBounds(double x, double y, int w, int h) {
        // Bounds are built from the top-left corner plus the size. For example, (525,222) with
        // 150×56 gives a lowerRight of (675,278).
        return new JSONObject()
                .fluentPut("upperLeft", new JSONObject().fluentPut("x", x).fluentPut("y", y))
                .fluentPut("lowerRight", new JSONObject().fluentPut("x", x + w).fluentPut("y", y + h));
    }

}
