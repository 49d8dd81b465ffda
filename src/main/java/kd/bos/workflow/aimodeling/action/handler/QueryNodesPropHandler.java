/*
 * Answers a read-only query for several flow nodes and packs their properties into one JSON
 * report. handle looks up each requested id in the BpmnModel and turns each FlowNode into JSON
 * with BpmnJsonConverter. It then keeps either the whole "properties" object or only the requested
 * property paths, which extractPropsFromJson resolves through getNestedProperty. Ids that are
 * missing or are not FlowNodes are gathered into a separate list. That list decides whether the
 * result is a failure, a full success or a partial success.
 */
package kd.bos.workflow.aimodeling.action.handler;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.action.AIActionResult;
import kd.bos.workflow.aimodeling.action.AIQueryNodesPropAction;
import kd.bos.workflow.bpmn.converter.BpmnJsonConverter;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowElement;
import kd.bos.workflow.bpmn.model.FlowNode;

/**
 * 查询节点属性值指令处理器
 * <p>
 * 将 BpmnJsonConverter 返回的 JSON 格式封装为清晰的 Map/List 结构，
 * 支持筛选指定属性。
 */
public class QueryNodesPropHandler {

    private static final Log log = LogFactory.getLog(QueryNodesPropHandler.class);

    /**
     * Each call works on its own local lists, so handle keeps no state between calls. Both guards
     * return before the loop, which means an empty id array fails even when the model is null.
     */
    public AIActionResult handle(AIQueryNodesPropAction queryCmd, BpmnModel bpmnModel) {
        String[] targetNodeIds = queryCmd.getTargetNodeIds();

        if (targetNodeIds == null || targetNodeIds.length == 0) {
            return AIActionResult.fail(ResManager.loadKDString("QUERY_NODES_PROP_VALUE指令缺少targetNodeIds", "QueryNodesPropHandler_1", "bos-wf-formplugin"));
        }

        if (bpmnModel == null) {
            return AIActionResult.fail(ResManager.loadKDString("BpmnModel不能为空", "QueryNodesPropHandler_2", "bos-wf-formplugin"));
        }

        List<Map<String, Object>> resultList = new ArrayList<>(16);
        List<String> notFoundIds = new ArrayList<>(4);

        for (String nodeId : targetNodeIds) {
            // Blank ids are skipped without being recorded as not found. If every id is blank, the
            // run ends in the failure branch with an empty not-found list.
            if (nodeId == null || nodeId.isEmpty()) {
                continue;
            }

            FlowElement element = bpmnModel.getFlowElement(nodeId);
            if (element == null) {
                notFoundIds.add(nodeId);
                continue;
            }

            // The id exists but belongs to a non-node element such as a flow. It is reported with
            // a suffix so the caller can tell it apart from an id that does not exist.
            if (!(element instanceof FlowNode)) {
                notFoundIds.add(String.format(ResManager.loadKDString("%s(非节点类型)", "QueryNodesPropHandler_3", "bos-wf-formplugin"), nodeId));
                continue;
            }

            FlowNode flowNode = (FlowNode) element;

            // 使用 BpmnJsonConverter 将节点转换为 JSON
            BpmnJsonConverter converter = new BpmnJsonConverter();
            // A new converter is built for each node. Only the "properties" child of its output is
            // used later.
            ObjectNode jsonNodes = converter.convertDefaultFlowElementToJson(flowNode);

            // 提取 properties 字段
            JsonNode properties = jsonNodes.get("properties");
            Map<String, Object> nodeDefMap;
            String[] propertyNames = queryCmd.getPropertyNames();
            // A missing or JSON-null properties object still yields an entry for the node, with an
            // empty properties map.
            if (properties != null && !properties.isNull()) {
                // 如果指定了要筛选的属性，则只复制这些属性；否则提取全部属性
                if (propertyNames != null && propertyNames.length > 0) {
                    nodeDefMap = extractPropsFromJson(properties, propertyNames);
                } else {
                    nodeDefMap = jsonNodeToMap(properties);
                }
            } else {
                nodeDefMap = new HashMap<>(16);
            }

            // 构建节点信息
            Map<String, Object> nodeInfo = new HashMap<>(4);
            nodeInfo.put("nodeId", nodeId);
            nodeInfo.put("nodeType", flowNode.getType());
            nodeInfo.put("nodeName", flowNode.getName());
            nodeInfo.put("properties", nodeDefMap);
            resultList.add(nodeInfo);
        }

        // 构建最终响应
        Map<String, Object> response = new HashMap<>(4);
        response.put("nodes", resultList);
        if (!notFoundIds.isEmpty()) {
            response.put("notFoundIds", notFoundIds);
        }

        // The response map is serialized with pretty formatting. Its "notFoundIds" key is present
        // only when at least one id failed.
        String resultJson = JSON.toJSONString(response, true);

        // At least one valid node is needed for success. For example, ids ["a","b"] where neither
        // exists fail with the text "a, b".
        if (resultList.isEmpty()) {
            return AIActionResult.fail(String.format(ResManager.loadKDString("未找到任何有效节点，未找到的ID: %s", "QueryNodesPropHandler_4", "bos-wf-formplugin"), String.join(", ", notFoundIds)));
        }

        String message = notFoundIds.isEmpty()
                ? String.format(ResManager.loadKDString("成功获取 %d 个节点的属性信息", "QueryNodesPropHandler_5", "bos-wf-formplugin"), resultList.size())
                : String.format(ResManager.loadKDString("成功获取 %1$d 个节点的属性信息，%2$d 个节点未找到", "QueryNodesPropHandler_6", "bos-wf-formplugin"), resultList.size(), notFoundIds.size());

        // The summary text goes to ok, and the pretty JSON report is then passed to setMessage.
        AIActionResult result = AIActionResult.ok(message);
        result.setMessage(resultJson);
        return result;
    }

    /**
     * 从 JSON 中提取指定属性
     */
    private Map<String, Object> extractPropsFromJson(JsonNode properties, String[] propertyNames) {
        // Each requested path becomes a flat key in the result. For example, "x.y" is stored under
        // the key "x.y" and not as a nested map. Paths that resolve to nothing or to JSON null are
        // left out. Matches are re-parsed from text into fastjson values.
        Map<String, Object> result = new HashMap<>(16);
        if (properties == null || propertyNames == null || propertyNames.length == 0) {
            return result;
        }

        for (String name : propertyNames) {
            // 支持嵌套属性
            JsonNode valueNode = getNestedProperty(properties, name);
            if (valueNode != null && !valueNode.isNull()) {
                result.put(name, JSON.parse(valueNode.toString()));
            }
        }

        return result;
    }

    /**
     * 获取嵌套属性值
     */
    private JsonNode getNestedProperty(JsonNode parentNode, String path) {
        // Walks the path one dot-separated segment at a time. For "a.b", it returns
        // properties.a.b, but only if properties.a is an object. If a segment is missing, or an
        // intermediate value is an array or a scalar, it returns null.
        if (parentNode == null || path == null || path.isEmpty()) {
            return null;
        }

        String[] segments = path.split("\\.");
        JsonNode current = parentNode;

        for (String segment : segments) {
            if (current == null || !current.isObject()) {
                return null;
            }
            current = current.get(segment);
        }

        return current;
    }

    /**
     * 将 JsonNode 递归转换为 Map
     */
    private Map<String, Object> jsonNodeToMap(JsonNode properties) {
        // A non-object node yields an empty map. Otherwise the Jackson tree is serialized and
        // re-parsed into a fastjson Map.
        if (properties == null || !properties.isObject()) {
            return new HashMap<>(0);
        }

        return JSON.parseObject(properties.toString(), Map.class);
    }

}
