/*
 * Decides whether a user request needs a plan, and if so turns it into a multi-step ExecutionPlan
 * with one LLM call that passes no tools. isSimpleRequest checks the latest user message for
 * length and for indicator words. generate builds a planning system prompt that wraps the original
 * one, sends it ahead of the message history, and parses the reply with parsePlan. It returns null
 * for replies that cannot be parsed, have no steps or have one step. rawSender receives a
 * plan_generating event before the call and a plan_created event only when a plan is returned. The
 * indicator array is the only shared static state, and it is loaded on first use.
 */
package kd.bos.workflow.aimodeling.plan;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.llm.client.LLMClient;
import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.aimodeling.llm.model.LLMResponse;
import kd.bos.workflow.aimodeling.session.SessionContext;

/**
 * Phase 0 计划生成器：在进入 ReAct 主循环之前，先用一次不带工具的 LLM 调用把复杂用户诉求
 * 规划为 {@link ExecutionPlan}。若解析失败或只得到单步计划，返回 null 让 Agent 按
 * 原始"逐轮 think-act"模式执行。
 */
public class PlanGenerator {

    private static final Log logger = LogFactory.getLog(PlanGenerator.class);
    /**
     * Used only to read the reply into a JsonNode tree in parsePlan.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Used twice: as the step limit in the planning prompt, and as the cut-off when parsePlan
     * truncates longer plans.
     */
    private static final int MAX_STEPS = 8;

    /** 复杂度预判阈值：用户消息长度不超过此值 */
    private static final int SIMPLE_REQUEST_MAX_LENGTH = 30;

    /** 复杂度预判：多步指示词列表（复杂用户诉求的明显信号） */
    private static String[] multiStepIndicators;

    /**
     * The localized comma-separated list is split on ASCII commas and cached, so the list loaded
     * first is kept for all later calls.
     */
    private static String[] getMultiStepIndicators() {
        if (multiStepIndicators == null) {
            String indicatorsStr = ResManager.loadKDString("并且,然后,之后,同时,以及,还要,另外,接着,最后,首先,第一步,第二步,创建流程,创建一个,帮我建",
                    "PlanGenerator_10", "bos-wf-formplugin", new Object[0]);
            multiStepIndicators = indicatorsStr.split(",");
        }
        return multiStepIndicators;
    }

    /**
     * 复杂度预判：判断当前会话的用户请求是否为简单单步请求，是则跳过 Phase 0.
     *
     * <p>判断标准：
     * <ul>
     *   <li>无历史消息或无有效用户消息 → 简单请求</li>
     *   <li>包含多步指示词（"并且""然后""之后""同时""以及""还要""最后"等）→ 非简单请求</li>
     *   <li>不含多步指示词且消息长度 <= 80 字 → 简单请求</li>
     * </ul>
     *
     * @param context 会话上下文
     * @return true 表示简单请求应跳过 Phase 0.
     */
    public boolean isSimpleRequest(SessionContext context) {
        List<LLMRequest.Message> history = context.getMessageHistory();
        // With no history there is nothing to plan from, so planning is skipped.
        if (history == null || history.isEmpty()) {
            return true;
        }
        // 提取最新一条用户消息
        String lastUserMessage = null;
        // Scans backwards so the most recent user message is used; assistant or tool messages
        // after it are ignored.
        for (int i = history.size() - 1; i >= 0; i--) {
            LLMRequest.Message msg = history.get(i);
            if ("user".equals(msg.getRole())) {
                lastUserMessage = msg.getContent();
                break;
            }
        }
        if (lastUserMessage == null || lastUserMessage.trim().isEmpty()) {
            return true;
        }
        String trimmed = lastUserMessage.trim();
        // 条件 1：消息长度 <= 30 字
        if (trimmed.length() <= SIMPLE_REQUEST_MAX_LENGTH) {
            // 再确认不包含多步指示词
            for (String indicator : getMultiStepIndicators()) {
                if (trimmed.contains(indicator)) {
                    return false;
                }
            }
            logger.info(ResManager.loadKDString("复杂度预判: 消息长度 <= 30，判定为简单请求，跳过 Phase 0",
                    "PlanGenerator_5", "bos-wf-formplugin", new Object[0]));
            return true;
        }
        // 条件 2：包含多步指示词 → 非简单请求
        for (String indicator : getMultiStepIndicators()) {
            if (trimmed.contains(indicator)) {
                return false;
            }
        }
        // Messages of 31 to 80 characters without indicators count as simple; anything over 80
        // characters counts as complex.
        if (trimmed.length() <= 80) {
            // 长度适中但无多步指示词，判定为简单请求
            logger.info(ResManager.loadKDString("复杂度预判: 消息长度 <= 80 且无多步指示词，判定为简单请求",
                    "PlanGenerator_6", "bos-wf-formplugin", new Object[0]));
            return true;
        }
        // 消息超过 80 字，即使无指示词也不判定为简单请求
        return false;
    }

    /**
     * 生成执行计划。
     *
     * @param context       会话上下文（含用户最新消息）
     * @param llmClient     LLM 客户端
     * @param model         模型标识
     * @param systemPrompt  原始的 system prompt
     * @param toolNames     本 Agent 可用的工具名列表（用于 LLM 选择 expectedFunctions）
     * @param thinking      思考模式配置
     * @param chunkHandler  思考流片段回调；为 null 则走非流式
     * @param rawSender     原始 JSON 推送器；用于发送 plan_generating / plan_created 事件
     * @return ExecutionPlan 或 null（解析失败 / 单步计划时）
     */
    public ExecutionPlan generate(SessionContext context,
                                  LLMClient llmClient,
                                  String model,
                                  String systemPrompt,
                                  List<String> toolNames,
                                  LLMRequest.Thinking thinking,
                                  Consumer<String> chunkHandler,
                                  Consumer<String> rawSender) {

        // 构造规划 prompt：告诉 LLM 仅输出 JSON 计划，不执行任何动作。
        String planPrompt = buildPlanPrompt(toolNames, systemPrompt);
        // 组装消息：规划指令 + 原始消息历史（含用户最新诉求）
        List<LLMRequest.Message> messages = new ArrayList<>(16);
        // The planning prompt goes first as the only system message and embeds the original system
        // prompt, followed by the full history so the latest user request is the one being
        // planned.
        messages.add(LLMRequest.Message.builder().role("system").content(planPrompt).build());
        messages.addAll(context.getMessageHistory());

        // No tool definitions are attached, so the model can only answer with text.
        LLMRequest request = LLMRequest.builder()
                .model(model)
                .messages(messages)
                .thinking(thinking)
                .build();

        // 推送 plan_generating 事件
        if (rawSender != null) {
            // Sent before the LLM call so the client can show progress while the plan is being
            // generated.
            Map<String, Object> event = new HashMap<>(4);
            event.put("type", "plan_generating");
            rawSender.accept(SerializationUtils.toJsonString(event));
        }

        LLMResponse response;
        // The streaming path passes null as the tool list and forwards thinking chunks to
        // chunkHandler; the non-streaming path waits for the whole reply.
        if (chunkHandler != null) {
            response = llmClient.chatWithTools(request, null, chunkHandler);
        } else {
            response = llmClient.chat(request);
        }

        String content = response.getContent();
        // parsePlan never throws: bad JSON, a null reply or zero steps all come back as null.
        ExecutionPlan plan = parsePlan(content);

        // 单步计划则返回 null，降级为无 plan 的原始 ReAct 流程。
        // LLM 可能在 prompt 要求下仍返回 1 个 step 的计划，这本质上应该走原始模式。
        if (plan != null && plan.getTotalSteps() <= 1) {
            // Any non-null plan has at least one step here, so this drops exactly the one-step
            // plans.
            logger.info(ResManager.loadKDString("Phase 0 生成单步计划，降级为无 plan 的原始 ReAct 流程",
                    "PlanGenerator_1", "bos-wf-formplugin", new Object[0]));
            return null;
        }

        // 推送 plan_created 事件
        if (plan != null && rawSender != null) {
            // Only plans with two or more steps produce plan_created; when null is returned the
            // client gets plan_generating with no follow-up event.
            sendPlanCreatedEvent(rawSender, plan);
        }
        return plan;
    }

    /**
     * 构造规划阶段的系统 prompt。
     *
     * @param toolNames          本 Agent 可用的工具名列表
     * @param originalSystemPrompt 原始系统 prompt（包含角色说明）
     * @return 规划阶段 system prompt
     */
    private String buildPlanPrompt(List<String> toolNames, String originalSystemPrompt) {
        // Positional arguments fill the localized template: %1$s is the tool names joined with ",
        // ", %2$d is MAX_STEPS and %3$s is the original system prompt.
        return String.format(ResManager.loadKDString("你是一个工作流建模任务规划器。根据用户输入和可用工具，输出一个严格 JSON 的执行计划。\n"
                + "要求：\n"
                + "1. 只输出 JSON，不要任何解释性文本。\n"
                + "2. goal 字段简要概括用户诉求（≤ 30 字）。\n"
                + "3. steps 是有序步骤数组，每个步骤只对应 1~2 个核心工具。\n"
                + "4. expectedFunctions 只能从以下工具名中选：%1$s\n"
                + "5. 禁止输出工具能力之外的步骤（例如\"发邮件\"这种不存在的能力）。\n"
                + "6. 若用户诉求只是一个简单请求，也要输出至少 1 步的计划。\n"
                + "7. 步骤数不超过 %2$d 步，超出时合并相似步骤。\n"
                + "输出格式：{\"goal\": \"...\", \"steps\": [{\"id\": \"step-1\", \"title\": \"...\", \"description\": \"...\", \"expectedFunctions\": [\"...\"]}]}\n\n"
                + "=== 原始系统提示词（了解你的角色和能力） ===\n%3$s",
                "PlanGenerator_7", "bos-wf-formplugin", new Object[0]),
            String.join(", ", toolNames), MAX_STEPS, originalSystemPrompt);
    }

    /**
     * 解析 LLM 输出的 JSON 为 ExecutionPlan。解析失败时降级为 null（无 plan 模式）。
     *
     * @param llmOutput LLM 返回的 JSON 文本
     * @return ExecutionPlan 或 null（降级模式）
     */
    private ExecutionPlan parsePlan(String llmOutput) {
        // Any failure, including trim on a null reply, is caught below and turns into null.
        try {
            // LLM 有时会在 JSON 外包裹 ```json ... ```，先清洗一次。
            String trimmed = llmOutput.trim();
            // Strips markdown fences: "```json\n{...}\n```" becomes "{...}" because every ``` plus
            // any following letters is removed.
            if (trimmed.startsWith("```")) {
                trimmed = trimmed.replaceAll("```[a-zA-Z]*", "").trim();
            }
            JsonNode root = OBJECT_MAPPER.readTree(trimmed);
            // Missing fields get defaults, so a reply with only a steps array still gives a usable
            // plan.
            String goal = root.has("goal")
                ? root.get("goal").asText()
                : ResManager.loadKDString("执行用户任务", "PlanGenerator_8", "bos-wf-formplugin", new Object[0]);
            List<PlanStep> steps = new ArrayList<>(8);
            if (root.has("steps") && root.get("steps").isArray()) {
                // The 1-based position supplies default ids and titles: a third step without id or
                // title becomes "step-3" with the title "步骤3".
                int index = 1;
                for (JsonNode stepNode : root.get("steps")) {
                    String id = stepNode.has("id") ? stepNode.get("id").asText() : "step-" + index;
                    String title = stepNode.has("title")
                        ? stepNode.get("title").asText()
                        : String.format(ResManager.loadKDString("步骤%1$d", "PlanGenerator_9", "bos-wf-formplugin", new Object[0]), index);
                    String description = stepNode.has("description") ? stepNode.get("description").asText() : "";
                    List<String> expectedFunctions = new ArrayList<>(4);
                    // A non-array expectedFunctions leaves the list empty; the entries are taken
                    // as text and not checked against toolNames.
                    if (stepNode.has("expectedFunctions") && stepNode.get("expectedFunctions").isArray()) {
                        for (JsonNode fn : stepNode.get("expectedFunctions")) {
                            expectedFunctions.add(fn.asText());
                        }
                    }
                    steps.add(new PlanStep(id, title, description, expectedFunctions));
                    index++;
                }
            }
            // A missing or empty steps array is treated as a failed plan.
            if (steps.isEmpty()) {
                logger.warn(ResManager.loadKDString("Phase 0 规划结果无有效步骤，降级处理",
                        "PlanGenerator_2", "bos-wf-formplugin", new Object[0]));
                return null;
            }
            if (steps.size() > MAX_STEPS) {
                // A reply with 10 steps keeps only the first 8, matching the limit stated in the
                // prompt.
                steps = steps.subList(0, MAX_STEPS);
            }
            return new ExecutionPlan(goal, steps);
        } catch (Exception e) {
            logger.warn(String.format(ResManager.loadKDString("Phase 0 计划解析失败，降级为无 plan 模式: %s",
                    "PlanGenerator_3", "bos-wf-formplugin", new Object[0]), e.getMessage()));
            return null;
        }
    }

    /**
     * 推送 plan_created 事件。
     *
     * @param rawSender 原始 JSON 推送器
     * @param plan      执行计划
     */
    private void sendPlanCreatedEvent(Consumer<String> rawSender, ExecutionPlan plan) {
        try {
            // Only the id, title and status of each step go to the client, plus planId, goal and
            // totalSteps; descriptions and expected functions stay on the server.
            Map<String, Object> event = new HashMap<>(4);
            event.put("type", "plan_created");
            Map<String, Object> planData = new HashMap<>(8);
            planData.put("planId", plan.getPlanId());
            planData.put("goal", plan.getGoal());
            List<Map<String, Object>> stepsData = new ArrayList<>(8);
            for (PlanStep step : plan.getSteps()) {
                Map<String, Object> stepMap = new HashMap<>(8);
                stepMap.put("id", step.getId());
                stepMap.put("title", step.getTitle());
                stepMap.put("status", step.getStatus().name());
                stepsData.add(stepMap);
            }
            planData.put("steps", stepsData);
            planData.put("totalSteps", plan.getTotalSteps());
            event.put("plan", planData);
            rawSender.accept(SerializationUtils.toJsonString(event));
        } catch (Exception e) {
            // Failures are only logged, so the plan is still returned to the caller even if the
            // event could not be sent.
            logger.warn(String.format(ResManager.loadKDString("发送 plan_created 事件失败: %s",
                    "PlanGenerator_4", "bos-wf-formplugin", new Object[0]), e.getMessage()));
        }
    }
}
