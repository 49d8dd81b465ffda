/*
 * Maps node type names to Markdown attribute guides on the classpath and returns a guide's text,
 * loading each file at most once and caching it by file name. The static block fills the
 * type-to-file table once at class load. getNodeAttributesPrompt checks the type, looks up its
 * file and delegates the read to loadMarkdownFile through the cache. clearCache empties the cache,
 * so the next request reads files again.
 */
package kd.bos.workflow.aimodeling;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;

/**
 * AI Modeling Prompt Service.
 * <p>
 * Use on-demand query attribute constraint information during runtime.
 */
public class AIPromptService {

    /**
     * Written only in the static block and read-only afterwards, so a plain HashMap is enough;
     * several types share one file.
     */
    private static final Map<String, String> NODE_TYPE_TO_FILE = new HashMap<>(32);
    /**
     * Keyed by file name rather than node type, so AuditTask and AIAuditTask share one cached
     * entry.
     */
    private static final ConcurrentHashMap<String, String> PROMPT_CACHE = new ConcurrentHashMap<>();

    /**
     * Initialization mapping tables
     */
    static {
        // Approve nodes
        NODE_TYPE_TO_FILE.put("AuditTask", "audit-task-attributes.md");
        // Each plain type is paired with an AI-prefixed alias that points at the same guide.
        NODE_TYPE_TO_FILE.put("AIAuditTask", "audit-task-attributes.md");

        // Joint audit task
        NODE_TYPE_TO_FILE.put("YunzhijiaTask", "joint-audit-task-attributes.md");
        NODE_TYPE_TO_FILE.put("AIJointAuditTask", "joint-audit-task-attributes.md");

        // Manual tasks
        NODE_TYPE_TO_FILE.put("UserTask", "user-task-attributes.md");
        NODE_TYPE_TO_FILE.put("AIUserTask", "user-task-attributes.md");

        // Automatic tasks
        NODE_TYPE_TO_FILE.put("AutoTask", "auto-task-attributes.md");
        NODE_TYPE_TO_FILE.put("AIAutoTask", "auto-task-attributes.md");

        // Gateway nodes
        NODE_TYPE_TO_FILE.put("InclusiveGateway", "gateway-attributes.md");
        NODE_TYPE_TO_FILE.put("ExclusiveGateway", "gateway-attributes.md");
        NODE_TYPE_TO_FILE.put("ParallelGateway", "gateway-attributes.md");
        NODE_TYPE_TO_FILE.put("AIGateway", "gateway-attributes.md");

        // Broadcast task
        NODE_TYPE_TO_FILE.put("BroadcastTask", "broadcast-task-attributes.md");
        NODE_TYPE_TO_FILE.put("AIBroadcastTask", "broadcast-task-attributes.md");

        // Waiting for tasks
        NODE_TYPE_TO_FILE.put("WaitTask", "wait-task-attributes.md");
        NODE_TYPE_TO_FILE.put("AIWaitTask", "wait-task-attributes.md");

        // Calling subprocess
        NODE_TYPE_TO_FILE.put("CallActivity", "call-activity-attributes.md");
        NODE_TYPE_TO_FILE.put("AICallActivity", "call-activity-attributes.md");

        // Sequence flow
        NODE_TYPE_TO_FILE.put("SequenceFlow", "sequence-flow-attributes.md");
        NODE_TYPE_TO_FILE.put("AISequenceFlow", "sequence-flow-attributes.md");
    }

    /**
     * Get node attribute documentation by node type.
     *
     * @param nodeType The AI node type.
     * @return Node attribute configuration documentation content (Markdown format).
     */
    public static String getNodeAttributesPrompt(String nodeType) {
        // Bad input yields a readable message string instead of null or an exception, so callers
        // always get text back.
        if (nodeType == null || nodeType.isEmpty()) {
            return ResManager.loadKDString("节点类型不能为空。", "AIPromptService_1", "bos-wf-formplugin");
        }

        String fileName = NODE_TYPE_TO_FILE.get(nodeType);
        // For an unknown type the message lists every supported key, in HashMap iteration order,
        // which is not sorted.
        if (fileName == null) {
            return String.format(
                    ResManager.loadKDString(
                            "未找到节点类型 %1$s 的属性配置指南。支持的类型: %2$s",
                            "AIPromptService_2", "bos-wf-formplugin"),
                    nodeType, NODE_TYPE_TO_FILE.keySet());
        }

        // loadMarkdownFile always returns a non-null string, so a "cannot load" or "read failed"
        // message is cached just like real content and returned until clearCache runs.
        return PROMPT_CACHE.computeIfAbsent(fileName, AIPromptService::loadMarkdownFile);
    }

    /**
     * Load Markdown files from resources.
     */
    private static String loadMarkdownFile(String fileName) {
        // The leading slash resolves the path from the classpath root instead of relative to this
        // class's package.
        String resourcePath = "/aimodeling/node-attributes/" + fileName;
        try (InputStream is = AIPromptService.class.getResourceAsStream(resourcePath)) {
            if (is == null) {
                return String.format(
                        ResManager.loadKDString(
                                "无法加载属性配置文件: %s",
                                "AIPromptService_4", "bos-wf-formplugin"),
                        resourcePath);
            }
            // Joining lines with "\n" normalises line endings and drops any trailing newline.
            return new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))
                    .lines()
                    .collect(Collectors.joining("\n"));
        } catch (Exception e) {
            // This message names only the file name, not the full resource path.
            return String.format(
                    ResManager.loadKDString(
                            "读取属性配置文件失败: %1$s, 原因: %2$s",
                            "AIPromptService_5", "bos-wf-formplugin"),
                    fileName, e.getMessage());
        }
    }

    /**
     * Clear the cache.
     */
    public static void clearCache() {
        // Later lookups read the Markdown resources again.
        PROMPT_CACHE.clear();
    }
}
