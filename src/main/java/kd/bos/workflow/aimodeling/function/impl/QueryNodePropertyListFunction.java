/*
 * Answers an LLM function call by returning the configurable properties of a workflow user-task or
 * audit-task node, read from a Markdown knowledge file on the classpath. execute pulls nodeType
 * out of the JSON arguments and maps it to a NodeType. It then parses the file anew into a
 * PropertyListDoc, which holds one category-to-lines map per section, and renders those maps back
 * as ### category blocks. For an audit node the user-task block comes first and the audit-only
 * block follows. A bad argument, an unknown type or an unreadable file returns a failed
 * FunctionResult instead of throwing.
 */
package kd.bos.workflow.aimodeling.function.impl;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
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
import kd.bos.workflow.engine.MultiLangEnumBridge;

/**
 * 查询指定节点类型的全部属性清单 Function
 *
 * <p>为 LLM 提供节点属性知识库查询能力，支持人工节点和审批节点两种节点类型：
 * <ul>
 *   <li><b>人工节点 (UserTask)</b>：按业务分类返回属性</li>
 *   <li><b>审批节点 (AuditTask)</b>：在人工节点属性基础上，增加审批节点特有属性</li>
 * </ul>
 *
 * <p><b>知识库来源：</b>读取 classpath 资源文件 {@code aimodeling/node-attributes/NodePropList.md}，
 * 每次调用时从 classpath 加载。
 */
public class QueryNodePropertyListFunction extends AbstractFunction {

    private static final Log log = LogFactory.getLog(QueryNodePropertyListFunction.class);

    /** 节点属性知识库资源文件路径（classpath 根目录） */
    private static final String NODE_PROP_LIST_RESOURCE = "aimodeling/node-attributes/NodePropList.md";

    /** 调用参数类：仅 nodeType */
    public static class Params {
        /**
         * Required string the model must supply; the schema is generated from this field by
         * buildFunctionParametersMap, and extractNodeType reads the same key name from the
         * arguments.
         */
        @FunctionParameter(required = true)
        @FunctionParameterDescription(FunctionEnum.QueryNodePropertyListFunction_nodeType)
        private String nodeType;
    }

    @Override
    public String getName() {
        return "queryNodePropertyList";
    }

    @Override
    public String getDescription() {
        return ResManager.loadKDString("查询指定节点类型的全部属性清单。"
                        + "【使用时机】当模型需要了解某类节点有哪些可配置属性、或需要将用户自然语言描述映射到属性名时，若上下文中没有该节点类型的属性信息，应先调用本函数获取属性清单。"
                        + "【支持的节点类型】人工节点(UserTask)、审批节点(AuditTask)。"
                        + "【继承关系】查询审批节点时，会自动返回其继承自人工节点的全部属性以及审批节点特有的属性。"
                        + "【返回内容】属性按业务分类组织，每行格式为'中文描述/别名，属性名'。",
                "QueryNodePropertyListFunction_1", "bos-wf-formplugin");
    }

    @Override
    public Map<String, Object> getParametersSchema() {
        return LLMFunctionSchemaUtils.buildFunctionParametersMap(Params.class);
    }

    /**
     * Reports false, unlike RequestUserFunction, so this call is not flagged as one that
     * interrupts.
     */
    @Override
    public boolean shouldInterrupt() {
        return false;
    }

    @Override
    public FunctionResult execute(String arguments, ExecutionContext context) {
        // 1. 参数解析
        String nodeTypeStr = extractNodeType(arguments);
        // Covers absent arguments, a missing or JSON-null nodeType and an empty string; a
        // whitespace-only value passes here and is rejected by resolveNodeType instead, which
        // trims it to empty and matches nothing.
        if (nodeTypeStr == null || nodeTypeStr.isEmpty()) {
            return FunctionResult.fail(ResManager.loadKDString(
                    "节点类型(nodeType)不能为空，请指定：人工节点/UserTask 或 审批节点/AuditTask",
                    "QueryNodePropertyListFunction_2", "bos-wf-formplugin"));
        }

        // Null means no keyword matched, e.g. "start"; the raw input is echoed back in the failure
        // message.
        NodeType targetType = resolveNodeType(nodeTypeStr);
        if (targetType == null) {
            return FunctionResult.fail(String.format(ResManager.loadKDString(
                    "不支持的节点类型: '%s'。当前支持: 人工节点/UserTask/用户任务、审批节点/AuditTask/审核节点。",
                    "QueryNodePropertyListFunction_3", "bos-wf-formplugin"), nodeTypeStr));
        }

        // 2. 解析知识库文档（从 classpath 加载）
        PropertyListDoc doc;
        try {
            // Parsed anew on every call; nothing is cached between calls.
            doc = parseNodePropList();
        } catch (IOException e) {
            log.error(ResManager.loadKDString("读取 NodePropList.md 失败",
                    "QueryNodePropertyListFunction_12", "bos-wf-formplugin"), e);
            return FunctionResult.fail(String.format(ResManager.loadKDString(
                    "读取节点属性清单文件失败: %s",
                    "QueryNodePropertyListFunction_4", "bos-wf-formplugin"), e.getMessage()));
        }

        // 3. 构建返回内容
        StringBuilder result = new StringBuilder();
        // Header shows the localized type name and the class name, e.g. 人工节点（UserTask）, and the
        // two %n add a blank line after it.
        result.append(String.format(ResManager.loadKDString("【%1$s（%2$s）的属性清单】%n%n",
                        "QueryNodePropertyListFunction_5", "bos-wf-formplugin"),
                targetType.getChineseName(), targetType.className));

        // No further branch is needed because resolveNodeType returns only these two values or
        // null, and null was rejected above.
        if (targetType == NodeType.USER_TASK) {
            appendProperties(result, doc.userTaskProperties);
        } else if (targetType == NodeType.AUDIT_TASK) {
            // 审批节点：先列出人工节点全部属性（继承），再列出审批节点特有属性
            result.append(ResManager.loadKDString("## 继承自人工节点 (UserTask) 的属性\n\n",
                    "QueryNodePropertyListFunction_6", "bos-wf-formplugin"));
            appendProperties(result, doc.userTaskProperties);
            result.append(ResManager.loadKDString("\n## 审批节点 (AuditTask) 特有属性\n\n",
                    "QueryNodePropertyListFunction_7", "bos-wf-formplugin"));
            appendProperties(result, doc.auditTaskProperties);
        }

        log.info(String.format(ResManager.loadKDString("查询节点属性清单成功: %s",
                "QueryNodePropertyListFunction_8", "bos-wf-formplugin"), targetType.getChineseName()));
        return FunctionResult.success(result.toString());
    }

    /**
     * 解析 NodePropList.md 资源文件，返回属性文档对象。
     *
     * <p>文件结构：
     * <pre>
     * ## 人工节点          ← userTask 段
     * ### 分类名             ← 属性分类标题
     * 别名，属性名            ← 属性行
     * </pre>
     *
     * @return 属性文档对象，包含两个段各自的属性映射
     * @throws IOException 资源文件读取失败时抛出
     */
    private PropertyListDoc parseNodePropList() throws IOException {
        PropertyListDoc doc = new PropertyListDoc();

        // Tries the thread context class loader first, then this class's own loader, so the file
        // is found when either can see it; an IOException is raised only if both miss.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        InputStream inputStream = classLoader != null
                ? classLoader.getResourceAsStream(NODE_PROP_LIST_RESOURCE) : null;
        if (inputStream == null) {
            inputStream = QueryNodePropertyListFunction.class.getClassLoader()
                    .getResourceAsStream(NODE_PROP_LIST_RESOURCE);
        }
        if (inputStream == null) {
            throw new IOException(String.format(ResManager.loadKDString(
                    "未找到资源文件: %s",
                    "QueryNodePropertyListFunction_11", "bos-wf-formplugin"), NODE_PROP_LIST_RESOURCE));
        }

        // Closing the reader through try-with-resources also closes the underlying stream; the
        // file is decoded as UTF-8 because its headings and separators are Chinese.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            // Parser state is the current section key, the category name and the open list of
            // lines; while the list is null no category is open and property lines are dropped.
            String currentSection = null;
            String currentCategory = null;
            List<String> currentProps = null;

            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }

                // 段标题 ## 人工节点 / ## 审批节点
                if (line.startsWith("## 人工节点")) {
                    // Flushing before the switch stores whatever category was still open in the
                    // previous section.
                    flushCategory(doc, currentSection, currentCategory, currentProps);
                    currentSection = "userTask";
                    currentCategory = null;
                    // Lines between this heading and the first ### heading are dropped because no
                    // list is open.
                    currentProps = null;
                    continue;
                }
                if (line.startsWith("## 审批节点")) {
                    flushCategory(doc, currentSection, currentCategory, currentProps);
                    currentSection = "auditTask";
                    // 审批节点段使用固定的分类标签"审批节点特有"
                    currentCategory = ResManager.loadKDString("审批节点特有",
                            "QueryNodePropertyListFunction_13", "bos-wf-formplugin");
                    // The list is opened at once so audit lines need no ### heading; a later ###
                    // inside this section replaces the fixed category with a named one.
                    currentProps = new ArrayList<>(16);
                    continue;
                }

                // 跳过一级标题（# ）、说明行（> ）和分隔线（---）
                if (line.startsWith("# ") || line.startsWith("> ") || line.equals("---")) {
                    continue;
                }

                // 分类标题 ### 分类名
                if (line.startsWith("### ")) {
                    flushCategory(doc, currentSection, currentCategory, currentProps);
                    // substring(4) drops the "### " prefix, e.g. "### 基本信息" becomes 基本信息.
                    currentCategory = line.substring(4).trim();
                    currentProps = new ArrayList<>(16);
                    continue;
                }

                // 属性行：包含全角逗号分隔符，格式 "描述/别名，属性名"
                if (currentSection != null && currentProps != null && line.contains("，")) {
                    currentProps.add(line);
                }
            }

            // 刷新最后一个分类
            flushCategory(doc, currentSection, currentCategory, currentProps);
        }

        // 基本有效性检查
        if (doc.userTaskProperties.isEmpty() && doc.auditTaskProperties.isEmpty()) {
            log.warn(ResManager.loadKDString("NodePropList.md 解析结果为空，请检查文件格式",
                    "QueryNodePropertyListFunction_9", "bos-wf-formplugin"));
        }

        return doc;
    }

    /**
     * 将当前分类的属性列表写入对应段的 Map 中。
     */
    private void flushCategory(PropertyListDoc doc, String section, String category,
                               List<String> props) {
        // Empty categories and categories outside a known section leave no entry.
        if (section == null || category == null || props == null || props.isEmpty()) {
            return;
        }
        Map<String, List<String>> target;
        if ("userTask".equals(section)) {
            target = doc.userTaskProperties;
        } else if ("auditTask".equals(section)) {
            target = doc.auditTaskProperties;
        } else {
            return;
        }
        // A copy is stored so the map does not share the parser's list; a repeated category name
        // within one section overwrites the earlier lines but keeps its original position in the
        // LinkedHashMap.
        target.put(category, new ArrayList<>(props));
    }

    /**
     * 将属性映射追加到 StringBuilder，按分类组织。
     */
    private void appendProperties(StringBuilder sb, Map<String, List<String>> properties) {
        // An empty map yields the localized no-properties line instead of nothing.
        if (properties.isEmpty()) {
            sb.append(ResManager.loadKDString("（无属性）\n",
                    "QueryNodePropertyListFunction_10", "bos-wf-formplugin"));
            return;
        }
        // Iterates in insertion order, which is the order categories appear in the file; each
        // block is a ### heading, its lines and a blank line.
        for (Map.Entry<String, List<String>> entry : properties.entrySet()) {
            sb.append("### ").append(entry.getKey()).append("\n");
            for (String prop : entry.getValue()) {
                sb.append(prop).append("\n");
            }
            sb.append("\n");
        }
    }

    /** 节点类型枚举 */
    private enum NodeType {
        USER_TASK(new MultiLangEnumBridge("人工节点",
                "QueryNodePropertyListFunction_16", "bos-wf-formplugin"), "UserTask"),
        AUDIT_TASK(new MultiLangEnumBridge("审批节点",
                "QueryNodePropertyListFunction_17", "bos-wf-formplugin"), "AuditTask");

        final MultiLangEnumBridge bridge;
        /**
         * English class label shown in parentheses in the result header.
         */
        final String className;

        NodeType(MultiLangEnumBridge bridge, String className) {
            this.bridge = bridge;
            this.className = className;
        }

        String getChineseName() {
            // Resolves the localized display name through the bridge on each call.
            return bridge.loadKDString();
        }
    }

    /** 解析节点类型字符串 */
    private NodeType resolveNodeType(String input) {
        if (input == null || input.isEmpty()) {
            return null;
        }
        // Matching is substring-based, so English input is lowercased before comparison.
        String lower = input.toLowerCase().trim();
        // Audit keywords are tested first because audit inputs also contain "task"; e.g.
        // "AuditTask" becomes "audittask", which contains "audit", giving AUDIT_TASK.
        if (lower.contains(ResManager.loadKDString("审批", "QueryNodePropertyListFunction_20", "bos-wf-formplugin"))
                || lower.contains(ResManager.loadKDString("审核", "QueryNodePropertyListFunction_21", "bos-wf-formplugin"))
                || lower.equals("audittask") || lower.equals("audit_task") || lower.contains("audit")) {
            return NodeType.AUDIT_TASK;
        }
        // Any remaining input containing "user" or "task" falls to USER_TASK, e.g. "ServiceTask"
        // resolves to USER_TASK.
        if (lower.contains(ResManager.loadKDString("人工", "QueryNodePropertyListFunction_22", "bos-wf-formplugin"))
                || lower.contains(ResManager.loadKDString("用户任务", "QueryNodePropertyListFunction_23", "bos-wf-formplugin"))
                || lower.contains(ResManager.loadKDString("任务节点", "QueryNodePropertyListFunction_24", "bos-wf-formplugin"))
                || lower.equals("usertask") || lower.equals("user_task") || lower.contains("user")
                || lower.contains("task")) {
            return NodeType.USER_TASK;
        }
        return null;
    }

    /** 从 arguments JSON 中提取 nodeType 字段值 */
    private String extractNodeType(String arguments) {
        if (arguments == null || arguments.isEmpty()) {
            return null;
        }
        try {
            // Reads the exact key nodeType; a non-string value such as a number comes back in its
            // text form through asText.
            JsonNode node = parseArguments(arguments);
            if (!node.has("nodeType") || node.get("nodeType").isNull()) {
                return null;
            }
            return node.get("nodeType").asText();
        } catch (Exception e) {
            // Any parse failure falls back to treating the raw arguments as the value itself.
            log.debug(String.format(ResManager.loadKDString(
                    "解析 arguments 失败，尝试作为原始值使用: %s",
                    "QueryNodePropertyListFunction_14", "bos-wf-formplugin"), arguments));
            String cleaned = arguments.trim();
            // Strips one pair of surrounding double quotes, so a bare JSON string "\"UserTask\""
            // yields UserTask; the length check stops a lone quote character from making
            // substring(1, 0) throw.
            if (cleaned.length() >= 2 && cleaned.startsWith("\"") && cleaned.endsWith("\"")) {
                cleaned = cleaned.substring(1, cleaned.length() - 1);
            }
            return cleaned;
        }
    }

    /**
     * Markdown 解析结果的数据容器。
     */
    private static class PropertyListDoc {
        /**
         * Keys are category names and values the raw property lines; LinkedHashMap keeps file
         * order for the output.
         */
        final Map<String, List<String>> userTaskProperties = new LinkedHashMap<>(8);
        final Map<String, List<String>> auditTaskProperties = new LinkedHashMap<>(8);
    }
}
