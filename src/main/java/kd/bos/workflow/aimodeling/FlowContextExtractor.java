/*
 * Turns a workflow model, given either as JSON text or as a GraphModel, into plain text listing
 * its nodes and the sequence-flow edges between them. Both extract overloads take the same path:
 * split child shapes into nodes and edges, map each edge id to the node whose outgoing list names
 * it, resolve each edge's target from the edge itself, drop edges missing either end, order the
 * nodes with a Kahn topological sort, then format both lists. The compact and name-map variants
 * skip edges and sorting and keep the shapes' own order. Every method catches its own exceptions,
 * logs them and returns fallback text, an empty string or a partial map instead of throwing.
 */
package kd.bos.workflow.aimodeling;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.bpmn.graph.model.GraphCell;
import kd.bos.workflow.bpmn.graph.model.GraphItem;
import kd.bos.workflow.design.graph.model.GraphModel;

/**
 * 工作流拓扑上下文提取器（双模式：JSON + GraphModel）
 * <p>
 * 将 modelData（仿写格式 JSON）或 GraphModel 对象解析为结构化拓扑文本，
 * 包含节点列表（resourceId、类型、中文名称）和连线关系（源→目标、连线中文名称）。
 * </p>
 */
public class FlowContextExtractor {

    private static final Log logger = LogFactory.getLog(FlowContextExtractor.class);

    /** BPMN 类型常量 */
    private static final String STENCIL_SEQUENCE_FLOW = "SequenceFlow";
    private static final String STENCIL_START_SIGNAL = "StartSignalEvent";
    private static final String STENCIL_START_NONE = "StartNoneEvent";
    private static final String STENCIL_END_NONE = "EndNoneEvent";

    // ==================== JSON 模式 ====================

    /**
     * 从仿写格式 JSON 提取流程拓扑上下文
     *
     * @param modelJson 仿写格式 JSON 字符串
     * @return 结构化拓扑文本
     */
    public static String extract(String modelJson) {
        // Null or empty input yields the same localized empty-flow text as a model whose
        // childShapes array is absent or empty.
        if (modelJson == null || modelJson.isEmpty()) {
            return ResManager.loadKDString("=== 当前流程拓扑，连线名称可能为空 ===\n（空流程）", "FlowContextExtractor_1", "bos-wf-formplugin");
        }

        try {
            JSONObject root = JSON.parseObject(modelJson);
            JSONArray childShapes = root.getJSONArray("childShapes");
            if (childShapes == null || childShapes.isEmpty()) {
                return ResManager.loadKDString("=== 当前流程拓扑，连线名称可能为空 ===\n（空流程）", "FlowContextExtractor_1", "bos-wf-formplugin");
            }

            // Step 1: 遍历 shape，分离节点和连线，同时收集 outgoing 关系
            List<NodeInfo> nodes = new ArrayList<>(32);
            // Edge shapes are held back until every node has been visited, because an edge's
            // source comes only from outgoingMap, which is complete only after the whole loop.
            List<JSONObject> edgeShapes = new ArrayList<>(32);
            Map<String, NodeInfo> nodeMap = new HashMap<>(32);
            // edgeId -> sourceNodeId（从 outgoing 反向构建）
            Map<String, String> outgoingMap = new HashMap<>(32);

            // A shape counts as an edge only when its stencil id is exactly SequenceFlow; a shape
            // with no stencil gets a null id and is treated as a node.
            for (int i = 0; i < childShapes.size(); i++) {
                JSONObject shape = childShapes.getJSONObject(i);
                String resourceId = shape.getString("resourceId");
                String stencilId = getStencilId(shape);

                if (STENCIL_SEQUENCE_FLOW.equals(stencilId)) {
                    edgeShapes.add(shape);
                } else {
                    NodeInfo node = new NodeInfo();
                    node.resourceId = resourceId;
                    node.stencilId = stencilId;
                    node.name = getNodeName(shape);
                    node.number = getNodeNumber(shape);
                    nodes.add(node);
                    // With a duplicate resourceId, the later node replaces the earlier one here
                    // while both stay in nodes. Example: two nodes with id "a" give inDegree
                    // {"a":0}, the sort emits only the later one from nodeMap, and the earlier one
                    // is never appended because its id is already marked as sorted.
                    nodeMap.put(resourceId, node);

                    // 收集 outgoing 关系：从每个节点的 outgoing[] 反向推导 source
                    JSONArray outgoing = shape.getJSONArray("outgoing");
                    if (outgoing != null) {
                        for (int j = 0; j < outgoing.size(); j++) {
                            JSONObject out = outgoing.getJSONObject(j);
                            String edgeId = out.getString("resourceId");
                            if (edgeId != null) {
                                // If two nodes both list the same edge id as outgoing, the node
                                // visited last becomes that edge's source.
                                outgoingMap.put(edgeId, resourceId);
                            }
                        }
                    }
                }
            }

            // Step 2: 解析连线信息，补充 source（从 outgoingMap），确保 target 存在
            List<EdgeInfo> edges = new ArrayList<>(32);
            // parseEdge returns null when the source or the target cannot be resolved, so such
            // edges are left out of both the sort and the printed list.
            for (JSONObject edgeShape : edgeShapes) {
                EdgeInfo edge = parseEdge(edgeShape, outgoingMap);
                if (edge != null) {
                    edges.add(edge);
                }
            }

            // Step 3: 拓扑排序
            List<NodeInfo> sortedNodes = topologicalSort(nodes, edges, nodeMap);

            // Step 4: 格式化输出
            return buildContextText(sortedNodes, edges);

        } catch (Exception e) {
            logger.error(ResManager.loadKDString("提取流程上下文失败", "FlowContextExtractor_9", "bos-wf-formplugin"), e);
            // The exception message is inserted through %s; a null message is printed as the text
            // "null".
            return String.format(ResManager.loadKDString("=== 当前流程拓扑，连线名称可能为空 ===\n（解析失败: %s）", "FlowContextExtractor_2", "bos-wf-formplugin"), e.getMessage());
        }
    }

    // ==================== GraphModel 模式 ====================

    /**
     * 从 GraphModel 直接提取流程拓扑上下文
     *
     * @param graphModel GraphModel 对象
     * @return 结构化拓扑文本
     */
    public static String extract(GraphModel graphModel) {
        // Mirrors the JSON overload step for step and returns the same empty-flow text for a
        // missing model, root cell or children.
        if (graphModel == null || graphModel.getRootCell() == null) {
            return ResManager.loadKDString("=== 当前流程拓扑，连线名称可能为空 ===\n（空流程）", "FlowContextExtractor_1", "bos-wf-formplugin");
        }

        try {
            List<GraphCell> children = graphModel.getRootCell().getChildShapes();
            if (children == null || children.isEmpty()) {
                return ResManager.loadKDString("=== 当前流程拓扑，连线名称可能为空 ===\n（空流程）", "FlowContextExtractor_1", "bos-wf-formplugin");
            }

            // Step 1: 遍历 children，分离节点和连线
            List<NodeInfo> nodes = new ArrayList<>(32);
            List<GraphCell> edgeCells = new ArrayList<>(32);
            Map<String, NodeInfo> nodeMap = new HashMap<>(32);
            // edgeId -> sourceNodeId（从每个节点的 outgoing 反向构建）
            Map<String, String> outgoingMap = new HashMap<>(32);

            // Here the node/edge split uses isEdge() rather than comparing the stencil id with
            // SequenceFlow.
            for (GraphCell child : children) {
                if (child.isEdge()) {
                    edgeCells.add(child);
                } else {
                    NodeInfo node = new NodeInfo();
                    node.resourceId = child.getResourceId();
                    node.stencilId = GraphModelHelper.getStencilType(child);
                    node.name = child.getName();
                    node.number = child.getNumber();
                    nodes.add(node);
                    nodeMap.put(child.getResourceId(), node);

                    // 收集 outgoing：从 GraphItem 的 outgoing 列表
                    for (GraphItem outItem : child.getOutgoing()) {
                        // Same reverse mapping as the JSON path: a later node listing the same
                        // edge id overwrites the earlier source.
                        outgoingMap.put(outItem.getResourceId(), child.getResourceId());
                    }
                }
            }

            // Step 2: 解析连线信息（GraphModel 模式可直接获取 target/name）
            List<EdgeInfo> edges = new ArrayList<>(32);
            // Edges are built inline; unlike parseEdge, the target comes from the edge cell's
            // target object rather than from a nested JSON field.
            for (GraphCell edgeCell : edgeCells) {
                EdgeInfo edge = new EdgeInfo();
                edge.edgeId = edgeCell.getResourceId();
                // 从 outgoingMap 获取 source
                edge.sourceId = outgoingMap.get(edgeCell.getResourceId());
                // GraphModel 模式下可直接获取 target（GraphCell）
                if (edgeCell.getTarget() != null) {
                    edge.targetId = edgeCell.getTarget().getResourceId();
                }
                edge.name = edgeCell.getName();
                // Same rule as parseEdge: only edges whose source and target are both known are
                // kept.
                if (edge.sourceId != null && edge.targetId != null) {
                    edges.add(edge);
                }
            }

            // Step 3: 拓扑排序
            List<NodeInfo> sortedNodes = topologicalSort(nodes, edges, nodeMap);

            // Step 4: 格式化输出
            return buildContextText(sortedNodes, edges);

        } catch (Exception e) {
            logger.error(ResManager.loadKDString("提取流程上下文失败", "FlowContextExtractor_9", "bos-wf-formplugin"), e);
            return String.format(ResManager.loadKDString("=== 当前流程拓扑，连线名称可能为空 ===\n（解析失败: %s）", "FlowContextExtractor_2", "bos-wf-formplugin"), e.getMessage());
        }
    }

    // ==================== 精简版提取 ====================

    /**
     * 从 JSON 提取精简版流程上下文
     *
     * @param modelJson 仿写格式 JSON 字符串
     * @return 精简格式：节点列表1→节点2→... 一行文本
     */
    public static String extractCompact(String modelJson) {
        // Unlike extract, empty or failed input yields an empty string rather than localized text.
        if (modelJson == null || modelJson.isEmpty()) {
            return "";
        }

        try {
            JSONObject root = JSON.parseObject(modelJson);
            JSONArray childShapes = root.getJSONArray("childShapes");
            if (childShapes == null || childShapes.isEmpty()) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            sb.append(ResManager.loadKDString("节点: ", "FlowContextExtractor_3", "bos-wf-formplugin"));
            boolean first = true;
            // Shapes are walked in stored order with no sorting and no edge lookup, so the arrows
            // only separate names and do not show flow. Example: nodes named Start (id s1) and
            // Approve (id t1) produce the prefix followed by "Start(s1) → Approve(t1)".
            for (int i = 0; i < childShapes.size(); i++) {
                JSONObject shape = childShapes.getJSONObject(i);
                String stencilId = getStencilId(shape);
                if (!STENCIL_SEQUENCE_FLOW.equals(stencilId)) {
                    if (!first) {
                        sb.append(" → ");
                    }
                    String name = getNodeName(shape);
                    String id = shape.getString("resourceId");
                    // When getNodeName returns null (no properties, no name, or a name map with no
                    // usable value), the stencil id is shown instead.
                    sb.append(name != null ? name : stencilId);
                    sb.append("(").append(id).append(")");
                    first = false;
                }
            }
            return sb.toString();
        } catch (Exception e) {
            logger.error(ResManager.loadKDString("提取精简上下文失败", "FlowContextExtractor_10", "bos-wf-formplugin"), e);
            return "";
        }
    }

    /**
     * 从 GraphModel 提取精简版流程上下文
     *
     * @param graphModel GraphModel 对象
     * @return 精简格式：节点列表1→节点2→... 一行文本
     */
    public static String extractCompact(GraphModel graphModel) {
        if (graphModel == null || graphModel.getRootCell() == null) {
            return "";
        }

        try {
            List<GraphCell> children = graphModel.getRootCell().getChildShapes();
            if (children == null || children.isEmpty()) {
                return "";
            }

            StringBuilder sb = new StringBuilder();
            sb.append(ResManager.loadKDString("节点: ", "FlowContextExtractor_3", "bos-wf-formplugin"));
            boolean first = true;
            for (GraphCell child : children) {
                if (child.isEdge()) {
                    continue;
                }
                if (!first) {
                    sb.append(" → ");
                }
                String name = child.getName();
                String stencilType = GraphModelHelper.getStencilType(child);
                sb.append(name != null ? name : stencilType);
                sb.append("(").append(child.getResourceId()).append(")");
                first = false;
            }
            return sb.toString();
        } catch (Exception e) {
            logger.error(ResManager.loadKDString("提取精简上下文失败", "FlowContextExtractor_10", "bos-wf-formplugin"), e);
            return "";
        }
    }

    // ==================== nodeNameMap 提取 ====================

    /**
     * 从 JSON 提取节点 resourceId → 名称映射
     *
     * @param modelJson 仿写格式 JSON 字符串
     * @return resourceId → 名称映射（非连线节点，无名称时取类型）
     */
    public static Map<String, String> extractNodeNameMap(String modelJson) {
        // LinkedHashMap keeps nodes in stored order; a duplicate resourceId keeps its first
        // position but takes the later name.
        Map<String, String> result = new LinkedHashMap<>(16);
        if (modelJson == null || modelJson.isEmpty()) {
            return result;
        }
        try {
            JSONObject root = JSON.parseObject(modelJson);
            JSONArray childShapes = root.getJSONArray("childShapes");
            // An empty array needs no special case here; the loop simply adds nothing and the
            // empty map is returned.
            if (childShapes == null) {
                return result;
            }
            for (int i = 0; i < childShapes.size(); i++) {
                JSONObject shape = childShapes.getJSONObject(i);
                String stencilId = getStencilId(shape);
                if (!STENCIL_SEQUENCE_FLOW.equals(stencilId)) {
                    String resourceId = shape.getString("resourceId");
                    String name = getNodeName(shape);
                    result.put(resourceId, name != null ? name : stencilId);
                }
            }
        } catch (Exception e) {
            // On failure the map is still returned, holding whatever entries were added before the
            // exception.
            logger.error(ResManager.loadKDString("提取节点名称映射失败", "FlowContextExtractor_11", "bos-wf-formplugin"), e);
        }
        return result;
    }

    /**
     * 从 GraphModel 提取节点 resourceId → 名称映射
     *
     * @param graphModel GraphModel 对象
     * @return resourceId → 名称映射（非连线节点，无名称时取类型）
     */
    public static Map<String, String> extractNodeNameMap(GraphModel graphModel) {
        // GraphModel counterpart: same ordering and duplicate rules, with edges recognized by
        // isEdge().
        Map<String, String> result = new LinkedHashMap<>(16);
        if (graphModel == null || graphModel.getRootCell() == null) {
            return result;
        }
        try {
            List<GraphCell> children = graphModel.getRootCell().getChildShapes();
            if (children == null) {
                return result;
            }
            for (GraphCell child : children) {
                if (child.isEdge()) {
                    continue;
                }
                String name = child.getName();
                String stencilType = GraphModelHelper.getStencilType(child);
                result.put(child.getResourceId(), name != null ? name : stencilType);
            }
        } catch (Exception e) {
            logger.error(ResManager.loadKDString("提取节点名称映射失败", "FlowContextExtractor_11", "bos-wf-formplugin"), e);
        }
        return result;
    }

    // ==================== JSON 内部辅助方法 ====================

    private static String getStencilId(JSONObject shape) {
        // Returns null when the shape has no stencil object; a null id never equals SequenceFlow,
        // so callers treat such a shape as a node.
        JSONObject stencil = shape.getJSONObject("stencil");
        return stencil != null ? stencil.getString("id") : null;
    }

    private static String getNodeName(JSONObject shape) {
        JSONObject properties = shape.getJSONObject("properties");
        if (properties == null) {
            return null;
        }
        // The name may be a plain string or a language-keyed map; both cases are handled below.
        Object nameObj = properties.get("name");
        // 支持字符串和多语言Map两种格式
        if (nameObj instanceof String) {
            return (String) nameObj;
        } else if (nameObj instanceof java.util.Map) {
            // 多语言Map格式: {"zh_CN":"名称","en_US":"Name"}
            java.util.Map<?, ?> nameMap = (java.util.Map<?, ?>) nameObj;
            // 优先取中文，其次取第一个非空值
            Object zhName = nameMap.get("zh_CN");
            if (zhName != null) {
                return zhName.toString();
            }
            // Fallback when zh_CN is absent: the first non-null, non-empty value in the map's
            // iteration order.
            for (Object val : nameMap.values()) {
                if (val != null && !val.toString().isEmpty()) {
                    return val.toString();
                }
            }
        }
        // Absent names and values of any other type, such as numbers or arrays, give null.
        return null;
    }

    /**
     * Reads properties.number and returns null when the shape has no properties object.
     */
    private static String getNodeNumber(JSONObject shape) {
        JSONObject properties = shape.getJSONObject("properties");
        if (properties == null) {
            return null;
        }
        return properties.getString("number");
    }

    private static EdgeInfo parseEdge(JSONObject edgeShape, Map<String, String> outgoingMap) {
        String edgeId = edgeShape.getString("resourceId");
        EdgeInfo edge = new EdgeInfo();
        edge.edgeId = edgeId;

        // 从 target 字段获取目标节点
        JSONObject target = edgeShape.getJSONObject("target");
        if (target != null) {
            // The target id is read from the nested target object's resourceId; if that object is
            // missing, targetId stays null and the edge is dropped below.
            edge.targetId = target.getString("resourceId");
        }

        // 从 outgoingMap 反向获取源节点
        edge.sourceId = outgoingMap.get(edgeId);

        // 连线名称
        edge.name = getNodeName(edgeShape);

        // An edge that no node lists in its outgoing array has no source and is discarded even if
        // its target is present.
        if (edge.sourceId == null || edge.targetId == null) {
            return null;
        }
        return edge;
    }

    // ==================== 通用拓扑排序方法 ====================

    private static List<NodeInfo> topologicalSort(List<NodeInfo> nodes, List<EdgeInfo> edges, Map<String, NodeInfo> nodeMap) {
        // 构建邻接表和入度表
        Map<String, List<String>> adjacency = new HashMap<>(16);
        // Every node starts at in-degree 0, so nodes with no accepted incoming edge become start
        // points.
        Map<String, Integer> inDegree = new HashMap<>(16);

        for (NodeInfo node : nodes) {
            adjacency.put(node.resourceId, new ArrayList<>(4));
            inDegree.put(node.resourceId, 0);
        }

        for (EdgeInfo edge : edges) {
            // Edges whose endpoints are not known node ids are skipped. Parallel edges between the
            // same pair are counted twice and also appear twice in the adjacency list, so each
            // copy is decremented once and the counts stay consistent.
            if (adjacency.containsKey(edge.sourceId) && inDegree.containsKey(edge.targetId)) {
                adjacency.get(edge.sourceId).add(edge.targetId);
                inDegree.put(edge.targetId, inDegree.get(edge.targetId) + 1);
            }
        }

        // 找出所有入度为0的节点（起始节点）
        Queue<String> queue = new LinkedList<>();
        // The start queue follows HashMap iteration order, so several start nodes may come out in
        // an order unrelated to their stored order.
        for (Map.Entry<String, Integer> entry : inDegree.entrySet()) {
            if (entry.getValue() == 0) {
                queue.add(entry.getKey());
            }
        }

        List<NodeInfo> sorted = new ArrayList<>(32);
        while (!queue.isEmpty()) {
            String current = queue.poll();
            NodeInfo node = nodeMap.get(current);
            if (node != null) {
                sorted.add(node);
            }
            List<String> neighbors = adjacency.get(current);
            if (neighbors != null) {
                for (String neighbor : neighbors) {
                    int newDegree = inDegree.get(neighbor) - 1;
                    inDegree.put(neighbor, newDegree);
                    // A node is queued only when its last remaining incoming edge has been
                    // consumed, so it always follows all of its predecessors.
                    if (newDegree == 0) {
                        queue.add(neighbor);
                    }
                }
            }
        }

        // 如果拓扑排序后节点数少于总节点数（说明存在环路），补充到末尾
        if (sorted.size() < nodes.size()) {
            // Nodes on a cycle, or downstream of one, never reach in-degree 0. Example: with A→B,
            // B→C and C→B, A is emitted, B drops from 2 to 1 and stops there, and B and C are then
            // appended in their original list order.
            Set<String> sortedIds = new HashSet<>(16);
            for (NodeInfo n : sorted) {
                sortedIds.add(n.resourceId);
            }
            for (NodeInfo node : nodes) {
                if (!sortedIds.contains(node.resourceId)) {
                    sorted.add(node);
                }
            }
        }

        return sorted;
    }

    // ==================== 通用输出方法 ====================

    private static String buildContextText(List<NodeInfo> sortedNodes, List<EdgeInfo> edges) {
        StringBuilder sb = new StringBuilder();

        // 节点列表
        sb.append(ResManager.loadKDString("=== 当前流程拓扑，连线名称可能为空 ===\n节点列表:\n", "FlowContextExtractor_4", "bos-wf-formplugin"));
        for (int i = 0; i < sortedNodes.size(); i++) {
            NodeInfo node = sortedNodes.get(i);
            // Numbering starts at 1. The id is padded to 12 characters and the type to 20; longer
            // values are not cut. A null stencil id prints as "null", while a null name is
            // replaced by the localized placeholder.
            sb.append(String.format("  [%d] %-12s | %-20s | %s\n",
                    i + 1,
                    node.resourceId,
                    node.stencilId,
                    node.name != null ? node.name : ResManager.loadKDString("(未命名)", "FlowContextExtractor_6", "bos-wf-formplugin")));
        }

        // 连线列表
        sb.append(ResManager.loadKDString("\n连线关系:\n", "FlowContextExtractor_7", "bos-wf-formplugin"));
        // Shows a placeholder when no edge survived resolution, including a model made only of
        // nodes.
        if (edges.isEmpty()) {
            sb.append(ResManager.loadKDString("（无连线）", "FlowContextExtractor_8", "bos-wf-formplugin"));
        } else {
            for (EdgeInfo edge : edges) {
                // Null and empty edge names both print as an empty last column, so unnamed edges
                // still keep the column layout.
                String edgeName = (edge.name != null && !edge.name.isEmpty()) ? edge.name : "";
                sb.append(String.format("  %s | %s ---> %s | %s\n",
                        edge.edgeId,
                        edge.sourceId,
                        edge.targetId,
                        edgeName));
            }
        }

        return sb.toString();
    }

    // ==================== 内部数据类 ====================

    private static class NodeInfo {
        /**
         * Key shared by nodeMap, adjacency, inDegree and the edges' source and target ids.
         */
        String resourceId;
        String stencilId;
        String name;
        String number;
    }

    /**
     * Holds one resolved sequence flow; any instance that reaches topologicalSort or
     * buildContextText has both sourceId and targetId set.
     */
    private static class EdgeInfo {
        String edgeId;
        /**
         * Resolved from the edge-id-to-source map built from the nodes' outgoing lists, never from
         * the edge shape itself.
         */
        String sourceId;
        String targetId;
        String name;
    }
}
