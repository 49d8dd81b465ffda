/*
 * Builds a whole new BPMN model from a node/edge topology in one call. execute binds the arguments
 * to Params for validation and separately parses them into a raw JSONObject whose node coordinates
 * are rescaled. It carries over the name, number, bill and org details of the request's current
 * main process when there is one. It passes all of this to TopologyBpmnBuilder, then replaces the
 * request's model and flags a refresh. The nested Params, TopologyNode and TopologyEdge classes
 * serve both for fastjson binding and, through their annotations, for the generated parameter
 * schema.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.FunctionEnum;
import kd.bos.workflow.aimodeling.TopologyBpmnBuilder;
import kd.bos.workflow.aimodeling.action.util.LLMFunctionSchemaUtils;
import kd.bos.workflow.aimodeling.annotation.FunctionParameter;
import kd.bos.workflow.aimodeling.annotation.FunctionParameterDescription;
import kd.bos.workflow.aimodeling.function.AbstractFunction;
import kd.bos.workflow.aimodeling.function.ExecutionContext;
import kd.bos.workflow.aimodeling.function.FunctionResult;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 根据完整拓扑新建流程 工具
 */
public class CreateFlowFunction extends AbstractFunction {

    private static String getDefaultProcessName() {
        // The name is localized and used only when no existing process name is available.
        return ResManager.loadKDString("AI新建流程", "CreateFlowFunction_1", "bos-wf-formplugin", new Object[0]);
    }

    /**
     * 顶层参数：拓扑图 nodes + edges，外加可选的流程元信息
     */
    public static class Params {
        /**
         * The three process fields are optional; execute ignores them and takes these values from
         * the existing process instead.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_processName)
        private String processName;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_processId)
        private String processId;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_processNumber)
        private String processNumber;

        /**
         * Both lists must be present and non-empty, as enforced by validateParams.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_nodes)
        private List<TopologyNode> nodes;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_edges)
        private List<TopologyEdge> edges;

        public String getProcessName() {
            return processName;
        }

        public void setProcessName(String processName) {
            this.processName = processName;
        }

        public String getProcessId() {
            return processId;
        }

        public void setProcessId(String processId) {
            this.processId = processId;
        }

        public String getProcessNumber() {
            return processNumber;
        }

        public void setProcessNumber(String processNumber) {
            this.processNumber = processNumber;
        }

        public List<TopologyNode> getNodes() {
            return nodes;
        }

        public void setNodes(List<TopologyNode> nodes) {
            this.nodes = nodes;
        }

        public List<TopologyEdge> getEdges() {
            return edges;
        }

        public void setEdges(List<TopologyEdge> edges) {
            this.edges = edges;
        }
    }

    /**
     * 拓扑节点定义
     */
    public static class TopologyNode {
        /**
         * validateParams checks only the id (non-blank, unique) and the type prefix; name and
         * coordinates are not checked there.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_TopologyNode_id)
        private String id;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_TopologyNode_name)
        private String name;

        /**
         * Matched by case-sensitive prefix: any type beginning with "Start" counts as a start
         * node, and any beginning with "End" as an end node.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_TopologyNode_type)
        private String type;

        /**
         * Coordinates may arrive at any scale; normalizeNodePositions divides them by the smallest
         * positive value.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_TopologyNode_x)
        private Double x;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_TopologyNode_y)
        private Double y;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Double getX() {
            return x;
        }

        public void setX(Double x) {
            this.x = x;
        }

        public Double getY() {
            return y;
        }

        public void setY(Double y) {
            this.y = y;
        }
    }

    /**
     * 拓扑连线定义
     */
    public static class TopologyEdge {
        /**
         * Edge id and name are optional; only from and to are validated against node ids.
         */
        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_TopologyEdge_id)
        private String id;

        @FunctionParameter
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_TopologyEdge_name)
        private String name;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_TopologyEdge_from)
        private String from;

        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.CreateFlowFunction_TopologyEdge_to)
        private String to;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFrom() {
            return from;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getTo() {
            return to;
        }

        public void setTo(String to) {
            this.to = to;
        }
    }

    @Override
    public String getName() {
        return "createFlowFromTopology";
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString("根据完整的拓扑图 JSON（nodes/edges）一次性新建 BPMN 流程。仅当用户已经明确给出完整节点和连线结构时调用，系统会按坐标自动生成节点、连线与整体布局。", "CreateFlowFunction_2", "bos-wf-formplugin", new Object[0]);
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        // The schema comes from the annotated fields of Params.
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        try {
            // 解析参数并做基础校验
            Params params = JSON.parseObject(arguments, Params.class);
            validateParams(params);

            // 归一化坐标：将拓扑中的 x/y 转为分辨率比例，方便后续渲染
            JSONObject jsonObject = JSON.parseObject(arguments);
            // This runs after validation, so every node entry is known to be non-null before it is
            // read.
            normalizeNodePositions(jsonObject, params);

            // 继承原流程基础信息（如果当前模型中已经有流程，则沿用其标识与名称）
            BpmnModel originalBpmn = context.getAgentRequest().getBpmnModel();
            kd.bos.workflow.bpmn.model.Process originalProcess = originalBpmn != null ? originalBpmn.getMainProcess() : null;

            String processName = getDefaultProcessName();
            String processNumber = "";
            String entraBillNumber = "";
            String entraBillId = "";
            String entraBillName = "";
            long orgId = 0L;
            if (originalProcess != null) {
                // An empty existing name keeps the default; the other strings are copied whenever
                // they are non-null, even if empty.
                if (originalProcess.getName() != null && !originalProcess.getName().isEmpty()) {
                    processName = originalProcess.getName();
                }
                if (originalProcess.getNumber() != null) {
                    processNumber = originalProcess.getNumber();
                }
                if (originalProcess.getEntraBill() != null) {
                    entraBillNumber = originalProcess.getEntraBill();
                }
                if (originalProcess.getEntraBillId() != null) {
                    entraBillId = originalProcess.getEntraBillId();
                }
                if (originalProcess.getEntraBillName() != null) {
                    entraBillName = originalProcess.getEntraBillName();
                }
                // An org id of 0 is treated as unset and leaves the default of 0.
                if (originalProcess.getOrgUnitId() != 0L) {
                    orgId = originalProcess.getOrgUnitId();
                }
            }

            // 基于拓扑创建新的BPMN模型
            BpmnModel bpmnModel = TopologyBpmnBuilder.buildBpmnModel(jsonObject, processName, processNumber, entraBillNumber, entraBillId, entraBillName, orgId);
            // The request's model is replaced wholesale rather than merged, and the refresh flag
            // tells the caller to redraw.
            context.getAgentRequest().setBpmnModel(bpmnModel);
            context.setRefreshCtr(true);
            return FunctionResult.success(ResManager.loadKDString("流程创建成功", "CreateFlowFunction_3", "bos-wf-formplugin", new Object[0]));
        } catch (IllegalArgumentException e) {
            // Validation messages are already localized, so they are returned without the wrapper
            // text used for other failures.
            return FunctionResult.fail(e.getMessage());
        } catch (Exception e) {
            return FunctionResult.fail(String.format(ResManager.loadKDString("创建流程失败: %s", "CreateFlowFunction_4", "bos-wf-formplugin", new Object[0]), e.getMessage()));
        }
    }

    /**
     * 做基础的参数与结构校验：
     * 1) 至少包含一个开始节点和一个结束节点；
     * 2) 节点 id 不能为空且唯一；
     * 3) edges 中的 from/to 必须引用已有节点 id；
     */
    private void validateParams(Params params) {
        if (params == null) {
            throw new IllegalArgumentException(ResManager.loadKDString("缺少拓扑参数，必须传入 nodes 和 edges。", "CreateFlowFunction_5", "bos-wf-formplugin", new Object[0]));
        }
        if (params.getNodes() == null || params.getNodes().isEmpty()) {
            throw new IllegalArgumentException(ResManager.loadKDString("缺少 nodes，至少需要提供一个开始节点和一个结束节点。", "CreateFlowFunction_6", "bos-wf-formplugin", new Object[0]));
        }
        if (params.getEdges() == null || params.getEdges().isEmpty()) {
            throw new IllegalArgumentException(ResManager.loadKDString("缺少 edges，至少需要提供一条连线。", "CreateFlowFunction_7", "bos-wf-formplugin", new Object[0]));
        }
        boolean hasStartNode = false;
        boolean hasEndNode = false;
        // Ids are stored untrimmed, so edge endpoints must match them exactly, including any
        // surrounding spaces.
        Set<String> nodeIds = new HashSet<>(16);
        for (TopologyNode node : params.getNodes()) {
            if (node == null || node.getId() == null || node.getId().trim().isEmpty()) {
                throw new IllegalArgumentException(ResManager.loadKDString("nodes 中存在缺少 id 的节点。", "CreateFlowFunction_8", "bos-wf-formplugin", new Object[0]));
            }
            // add returns false for an id already seen; for ids "a", "b", "a", the third node
            // fails.
            if (!nodeIds.add(node.getId())) {
                throw new IllegalArgumentException(String.format(ResManager.loadKDString("nodes 中存在重复的节点 id: %s", "CreateFlowFunction_9", "bos-wf-formplugin", new Object[0]), node.getId()));
            }
            if (node.getType() != null && node.getType().startsWith("Start")) {
                hasStartNode = true;
            }
            if (node.getType() != null && node.getType().startsWith("End")) {
                hasEndNode = true;
            }
        }
        if (!hasStartNode) {
            throw new IllegalArgumentException(ResManager.loadKDString("nodes 中至少需要一个开始节点。", "CreateFlowFunction_10", "bos-wf-formplugin", new Object[0]));
        }
        if (!hasEndNode) {
            throw new IllegalArgumentException(ResManager.loadKDString("nodes 中至少需要一个结束节点。", "CreateFlowFunction_11", "bos-wf-formplugin", new Object[0]));
        }
        // Edges are checked only after all node ids have been collected, so their order in the
        // list does not matter.
        for (TopologyEdge edge : params.getEdges()) {
            if (edge == null || edge.getFrom() == null || edge.getTo() == null) {
                throw new IllegalArgumentException(ResManager.loadKDString("edges 中存在缺少 from/to 的连线。", "CreateFlowFunction_12", "bos-wf-formplugin", new Object[0]));
            }
            if (!nodeIds.contains(edge.getFrom())) {
                throw new IllegalArgumentException(String.format(ResManager.loadKDString("edges 中存在无效的 from 节点 id: %s", "CreateFlowFunction_13", "bos-wf-formplugin", new Object[0]), edge.getFrom()));
            }
            if (!nodeIds.contains(edge.getTo())) {
                throw new IllegalArgumentException(String.format(ResManager.loadKDString("edges 中存在无效的 to 节点 id: %s", "CreateFlowFunction_14", "bos-wf-formplugin", new Object[0]), edge.getTo()));
            }
        }
    }

    /**
     * 将节点上的 x/y 信息归一化到一定分辨率比例。
     */
    private void normalizeNodePositions(JSONObject jsonObject, Params params) {
        JSONArray nodesArray = jsonObject.getJSONArray("nodes");
        // With no nodes array there is nothing to rescale, and params stays untouched as well.
        if (nodesArray == null || nodesArray.isEmpty()) {
            return;
        }
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        // Only strictly positive values feed the minimum; a missing coordinate reads as 0 and is
        // ignored.
        for (int i = 0; i < nodesArray.size(); i++) {
            JSONObject node = nodesArray.getJSONObject(i);
            double x = node.getDoubleValue("x");
            double y = node.getDoubleValue("y");
            if (x > 0) {
                minX = Math.min(minX, x);
            }
            if (y > 0) {
                minY = Math.min(minY, y);
            }
        }
        // Rescaling happens only when the smallest positive value exceeds 1; MAX_VALUE means no
        // positive value was found. For x values 100, 300, 0, minX is 100 and they become 1.0,
        // 3.0, 0.0. For y values that are all 0.5, minY is not above 1, so y is left as is.
        boolean needNormX = minX > 1 && minX < Double.MAX_VALUE;
        boolean needNormY = minY > 1 && minY < Double.MAX_VALUE;
        if (!needNormX && !needNormY) {
            return;
        }
        for (int i = 0; i < nodesArray.size(); i++) {
            JSONObject node = nodesArray.getJSONObject(i);
            if (needNormX) {
                // A node without x gets an explicit 0/minX = 0 written back.
                node.put("x", node.getDoubleValue("x") / minX);
            }
            if (needNormY) {
                node.put("y", node.getDoubleValue("y") / minY);
            }
        }
        // The bound params are adjusted the same way so both views agree; null coordinates stay
        // null.
        if (params != null && params.getNodes() != null) {
            for (TopologyNode node : params.getNodes()) {
                if (needNormX && node.getX() != null) {
                    node.setX(node.getX() / minX);
                }
                if (needNormY && node.getY() != null) {
                    node.setY(node.getY() / minY);
                }
            }
        }
    }

}
