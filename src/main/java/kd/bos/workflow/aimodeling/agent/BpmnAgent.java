/*
 * Runs an LLM agent for a BPMN modeling session. The model can call registered functions in a
 * reason-and-act loop until it answers in plain text, asks the user something, or runs out of
 * iterations. Each public entry point resolves the session, appends and saves the user's message,
 * and picks a tool set. The tool set may be narrowed by a preliminary LLM selection call, then
 * widened by default and companion functions. Each loop round sends a fresh system message plus
 * the full history, and processToolCalls writes the assistant call message and every tool result
 * back into the session. The streaming entry can instead drive a step-by-step plan (resuming a
 * step that was waiting on the user, or generating a new plan) and pushes JSON events through an
 * optional raw sender.
 */
package kd.bos.workflow.aimodeling.agent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.config.BpmnAgentConfig;
import kd.bos.workflow.aimodeling.function.AbstractFunction;
import kd.bos.workflow.aimodeling.function.ExecutionContext;
import kd.bos.workflow.aimodeling.function.FunctionRegistry;
import kd.bos.workflow.aimodeling.function.FunctionResult;
import kd.bos.workflow.aimodeling.function.impl.QueryPromptActionFunction;
import kd.bos.workflow.aimodeling.llm.client.LLMClient;
import kd.bos.workflow.aimodeling.llm.client.LLMClientFactory;
import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.aimodeling.llm.model.LLMResponse;
import kd.bos.workflow.aimodeling.plan.ExecutionPlan;
import kd.bos.workflow.aimodeling.plan.PendingInteraction;
import kd.bos.workflow.aimodeling.plan.PlanGenerator;
import kd.bos.workflow.aimodeling.plan.PlanProgressTracker;
import kd.bos.workflow.aimodeling.plan.PlanStatus;
import kd.bos.workflow.aimodeling.plan.PlanStep;
import kd.bos.workflow.aimodeling.session.SessionContext;
import kd.bos.workflow.aimodeling.session.SessionManager;

/**
 * @description: BPMN Agent核心实现
 *              ReAct（推理-行动-观察）循环的核心处理
 */
public class BpmnAgent extends WfAgent{

    private static final Log logger = LogFactory.getLog(BpmnAgent.class);

    /**
     * Shared by all instances and used only to parse the JSON arrays returned by the
     * tool-selection and suggestion calls.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /** 默认始终可用的函数（无需 LLM 筛选，始终加载） */
    private static final Set<String> DEFAULT_ALWAYS_LOAD_FUNCTIONS = new HashSet<>(Arrays.asList(
            "requestUser", "queryPrompt", "queryNodesPropValue", "queryNodePropertyList"));

    /**
     * 伴随关系映射：当主函数被选中时，自动加载其关联的辅助函数。
     * 例如 queryNodesPropValue → searchBaseData
     */
    private static final Map<String, String> COMPANION_FUNCTIONS = new HashMap<>(4);
    static {
        // Only queryNodesPropValue has a companion; mergeWithDefaultFunctions adds searchBaseData
        // only when the LLM itself selected queryNodesPropValue, and otherwise strips it from the
        // merged set.
        COMPANION_FUNCTIONS.put("queryNodesPropValue", "searchBaseData");
    }

    /**
     * Loads, stores and removes SessionContext objects; the loops below save after each history or
     * plan change so the stored session keeps up with the in-memory one.
     */
    private final SessionManager sessionManager;
    private final LLMClientFactory llmClientFactory;
    private final FunctionRegistry functionRegistry;
    private final BpmnAgentConfig agentConfig;
    /**
     * Used unchanged as the system prompt by every entry point here; plan and resume snippets are
     * appended to a per-round copy, never to this field.
     */
    private final String systemPromptTemplate;
    /**
     * Created per agent; only the plan-mode streaming path uses it, to decide whether a request is
     * simple and to generate plans.
     */
    private final PlanGenerator planGenerator;
    

    /**
     * Only the config gets a fallback; a null session manager, client factory or registry is
     * stored as given and fails with a NullPointerException at first use.
     */
    public BpmnAgent(SessionManager sessionManager,
                     LLMClientFactory llmClientFactory,
                     FunctionRegistry functionRegistry,
                     BpmnAgentConfig agentConfig,
                     String systemPromptTemplate) {
        this.sessionManager = sessionManager;
        this.llmClientFactory = llmClientFactory;
        this.functionRegistry = functionRegistry;
        // A null config is replaced by a default BpmnAgentConfig, so later reads of agentConfig
        // need no null check.
        this.agentConfig = agentConfig != null ? agentConfig : new BpmnAgentConfig();
        this.systemPromptTemplate = systemPromptTemplate;
        this.planGenerator = new PlanGenerator();
    }

    /**
     * 通过 BpmnAgentFactory 创建 Agent 实例（向后兼容）
     *
     * @deprecated 建议直接使用 BpmnAgentFactory
     */
    @Deprecated
    public static BpmnAgent getInstance() {
        // Delegates entirely to the factory singleton's create().
        return BpmnAgentFactory.getInstance().create();
    }

    /**
     * 处理用户请求 — ReAct 循环入口（非流式）
     *
     * <p>
     * 流程：
     * 1. 获取/创建 session，添加用户消息
     * 2. 选择工具集（懒加载模式下由 LLM 筛选）
     * 3. 进入 ReAct 循环，每次迭代：
     *    a. 构建系统提示词 + 会话历史
     *    b. 调用 LLM（非流式）
     *    c. 无 tool_call 且已结束 → 返回最终文本
     *    d. 有 tool_call → 执行函数，将结果加入上下文，继续下一轮；需用户交互时中断
     * </p>
     *
     * @param request 用户请求
     * @return 智能体响应
     */
    public AgentResponse handleUserRequest(AgentRequest request) {
        // ---- Phase 0: init session/context ----
        SessionContext context = sessionManager.getOrCreate(request.getSessionId());
        // Wraps the session and request so functions can read and change them; unlike the
        // streaming entry, this path does not call setChunkHandler or setRawSender.
        ExecutionContext execContext = new ExecutionContext(context, request);

        // 清理上一轮的工具消息
        context.clearToolMessages();

        // 获取 LLM Client（优先使用请求级别的 provider，为空时从 session 获取）
        String provider = (request.getModelProvider() != null)
                ? request.getModelProvider()
                : context.getModelProvider();
        // A request-level provider wins; only when it is null does the session's stored provider
        // apply, and a null from both is passed to the factory as is.
        LLMClient llmClient = llmClientFactory.getClient(provider);

        // ---- Phase 1: build init system prompt ----
        String systemPrompt = systemPromptTemplate;

        // 添加用户消息（纯文本或多模态）
        addUserMessageToContext(context, request);
        // Saved before any LLM call and after the previous turn's tool messages were cleared, so
        // the new user message persists even if a later call throws.
        sessionManager.saveSession(context); 
        
        // 判断是否使用懒加载模式
        boolean useLazyLoading = shouldUseLazyLoading();
        List<LLMRequest.ToolDefinition> tools;

        // Lazy mode needs the feature enabled and at least the configured minimum number of
        // registered functions; with fewer, all full definitions are sent and no selection call is
        // made.
        if (useLazyLoading) {
            // Tool Selection：由 LLM 筛选工具，再合并默认函数
            Set<String> selectedNames = selectTools(context, request, llmClient, systemPrompt, null, null);
            // No chunk handler or raw sender is passed here, so selectTools uses the plain chat
            // call and emits no events.
            selectedNames = mergeWithDefaultFunctions(selectedNames);
            tools = buildToolDefinitions(selectedNames);
        } else {
            tools = buildToolDefinitions();
        }

        // ---- Phase 2: ReAct Loop ----
        int maxIterations = agentConfig.getMaxIterations();
        AgentResponse response = null;
        int reactCycles = 0;

        // With maxIterations of zero or less the body never runs, response stays null, and the
        // max_iterations failure is returned with reactCycles 0.
        for (int i = 0; i < maxIterations; i++) {
            // Counts LLM calls in this loop, so at a break it equals i + 1; for example, one tool
            // round followed by a text answer reports 2.
            reactCycles++;

            // 构建消息列表（系统提示词 + 会话历史）
            List<LLMRequest.Message> messages = new ArrayList<>(16);
            // The system message is rebuilt each round and placed first; the history after it
            // already holds the tool calls and results of earlier rounds.
            messages.add(LLMRequest.Message.builder()
                    .role("system")
                    .content(systemPrompt)
                    .build());
            messages.addAll(context.getMessageHistory());

            // 调用 LLM（带 tools）
            LLMRequest llmRequest = LLMRequest.builder()
                    .model(request.getModel())
                    .messages(messages)
                    .tools(tools)
                    .thinking(request.getThinking())
                    .build();

            // Non-streaming variant; the tools list is passed both inside the request and as a
            // separate argument.
            LLMResponse llmResponse = llmClient.chatWithTools(llmRequest, tools);

            // 检查是否包含 tool_calls
            if (!llmResponse.isFinished() || llmResponse.hasToolCalls()) {
                // When a reply is unfinished and has no tool calls, nothing is added to the
                // history, so the next round resends the same messages and uses up another
                // iteration.
                if (llmResponse.hasToolCalls()) {
                    // 处理工具调用
                    ToolCallResult tcResult = processToolCalls(llmResponse, context, execContext);
                    // Only a function whose shouldInterrupt() is true stops the loop; its tool
                    // result text becomes the user-facing message, with finish reason
                    // request_user.
                    if (tcResult.shouldInterrupt) {
                        response = AgentResponse.builder()
                                .setSuccess(true)
                                .setMessage(tcResult.interruptMessage)
                                .setSessionId(context.getSessionId())
                                .setFinishReason("request_user")
                                .setRefreshCtr(execContext.isRefreshCtr())
                                .setReactCycles(reactCycles)
                                .setBpmnModel(request.getBpmnModel())
                                .build();
                        break;
                    }
                    // 继续 ReAct 循环（LLM 可能需要处理工具执行结果）
                    continue;
                }
                // 非 tool_call 且未 finished — 继续循环
                continue;
            }

            // LLM 返回了最终文本
            String finalContent = llmResponse.getContent();
            // Stored together with the reasoning text so that later turns see the final answer in
            // the history.
            context.addAssistantMessage(finalContent, llmResponse.getReasoningContent());
            sessionManager.saveSession(context);

            response = AgentResponse.builder()
                    .setSuccess(true)
                    .setMessage(finalContent)
                    .setSessionId(context.getSessionId())
                    .setFinishReason("stop")
                    .setRefreshCtr(execContext.isRefreshCtr())
                    .setReactCycles(reactCycles)
                    .setBpmnModel(request.getBpmnModel())
                    .build();
            break;
        }

        // Reached only when every iteration ended in a tool round or an unfinished reply; success
        // is false and the localized apology is returned.
        if (response == null) {
            response = AgentResponse.builder()
                    .setSuccess(false)
                    .setMessage(ResManager.loadKDString("抱歉，处理您的请求时遇到了一些复杂情况。请尝试分步描述您的需求。",
                            "BpmnAgent_2", "bos-wf-formplugin"))
                    .setSessionId(context.getSessionId())
                    .setFinishReason("max_iterations")
                    .setRefreshCtr(execContext.isRefreshCtr())
                    .setReactCycles(reactCycles)
                    .setBpmnModel(request.getBpmnModel())
                    .build();
        }

        return response;
    }

    /**
     * 流式处理用户请求（无 rawSender）
     *
     * <p>
     * 内部委托给 {@link #streamUserRequest(AgentRequest, Consumer, Consumer)}，
     * rawSender 传 null。
     * </p>
     *
     * @param request      用户请求
     * @param chunkHandler chunk 处理器（每收到一个 chunk 调用一次）
     * @return 智能体响应
     */
    public AgentResponse streamUserRequest(AgentRequest request, Consumer<String> chunkHandler) {
        // With a null raw sender, the event helpers in this class return early, while text chunks
        // still go to chunkHandler.
        return streamUserRequest(request, chunkHandler, null);
    }

    /**
     * 流式处理用户请求
     *
     * <p>
     * 与 handleUserRequest 逻辑类似，但调用 chatWithTools 时传递 chunkHandler，
     * 使 LLM 返回的文本内容能流式推送。
     * </p>
     *
     * <p>
     * 当 {@code agentConfig.isEnablePlanExecution()} 为 true 时，进入 Plan ReAct 循环，
     * 将计划进度摘要注入系统提示词；否则进入无 Plan 的 ReAct 循环。
     * </p>
     *
     * @param request      用户请求
     * @param chunkHandler chunk 处理器
     * @param rawSender    原始 JSON 数据发送器（用于发送 function_call 等自定义事件，可为 null）
     * @return 智能体响应
     */
    public AgentResponse streamUserRequest(AgentRequest request, Consumer<String> chunkHandler,
                                           Consumer<String> rawSender) {
        // ---- init session/context/callback ----
        SessionContext context = sessionManager.getOrCreate(request.getSessionId());
        ExecutionContext execContext = new ExecutionContext(context, request);

        // 清理上一轮的工具消息
        context.clearToolMessages();

        // Stored on the execution context because sendFunctionCallEvent, sendSuggestionsEvent and
        // sendReactCyclesEvent read the sender from there rather than from parameters.
        execContext.setChunkHandler(chunkHandler);
        execContext.setRawSender(rawSender);

        // 获取 LLM Client（优先使用请求级别的 provider，为空时从 session 获取）
        String provider = (request.getModelProvider() != null)
                ? request.getModelProvider()
                : context.getModelProvider();
        // Same provider rule as the non-streaming entry: request first, then session.
        LLMClient llmClient = llmClientFactory.getClient(provider);

        // 系统提示词
        String systemPrompt = systemPromptTemplate;

        // 添加用户消息（纯文本或多模态）
        addUserMessageToContext(context, request);
        // The message is already in the context when streamWithPlan decides on a plan, so the
        // simple-request check and plan generation receive it.
        sessionManager.saveSession(context);

        // Plan 模式：根据配置选择执行路径
        if (agentConfig.isEnablePlanExecution()) {
            // Both paths get the same context, client and handlers; streamWithPlan may itself fall
            // back to streamWithoutPlan.
            return streamWithPlan(request, context, execContext, llmClient, systemPrompt,
                    chunkHandler, rawSender);
        }

        // ---- 非 Plan 模式 ReAct 循环 ----
        return streamWithoutPlan(request, context, execContext, llmClient, systemPrompt,
                chunkHandler, rawSender);
    }
    
    /**
     * 清理会话
     *
     * @param sessionId 会话ID
     */
    public void clearSession(String sessionId) {
        // Delegates removal entirely to the session manager.
        sessionManager.removeSession(sessionId);
    }

    // ==================== Plan ReAct 循环 ====================

    /**
     * Plan 模式流式处理（Plan ReAct 循环）
     *
     * <p>
     * Plan 生命周期决策：
     * <ol>
     *   <li>情况 A（用户回复等待中的步骤）：resumeCurrentStep() 恢复</li>
     *   <li>情况 B（需要新 Plan）：简单请求或规划失败时降级为无 Plan 执行，否则由 LLM 生成新 Plan</li>
     *   <li>情况 C（无变化）：沿用现有 Plan</li>
     * </ol>
     * 每轮循环：
     * <ul>
     *   <li>无当前步骤或全部完成：结束</li>
     *   <li>当前步骤的预期工具已被前序步骤完成：自动标记完成</li>
     *   <li>LLM 返回纯文本（不调用工具）：标记当前步骤完成，全部完成时结束</li>
     *   <li>LLM 调用工具：processToolCalls，需用户交互时标记等待用户并返回</li>
     * </ul>
     * </p>
     */
    private AgentResponse streamWithPlan(AgentRequest request, SessionContext context,
                                          ExecutionContext execContext, LLMClient llmClient,
                                          String systemPrompt, Consumer<String> chunkHandler,
                                          Consumer<String> rawSender) {
        // ---- Phase 0: Plan 生命周期决策（恢复/新建/沿用） ----
        String resumeSnippet = null;
        // Assigned by whichever of the three lifecycle branches runs; the two early returns in the
        // new-plan branch leave it unused.
        ExecutionPlan plan;

        // Resuming needs both a resumable plan and the WAITING_USER status; a resumable plan in
        // any other status falls through to the needsNewPlan check.
        if (context.hasResumablePlan()
                && context.getCurrentPlan().getStatus() == PlanStatus.WAITING_USER) {
            // 情况 A：用户回复了 WAITING_USER 状态的步骤 → 恢复
            plan = context.getCurrentPlan();
            // A short-lived tracker used only to resume the step and build the resume text; the
            // loop below creates its own tracker over the same plan.
            PlanProgressTracker tracker = new PlanProgressTracker(plan, rawSender);
            tracker.resumeCurrentStep();
            // Built from the function that interrupted the previous turn, and appended to the
            // system prompt of the first loop round only.
            resumeSnippet = tracker.buildResumeSnippet(context.getLastInterruptedFunction());
            // Cleared at once so a later turn that does not resume cannot reuse a stale function
            // name.
            context.setLastInterruptedFunction(null);
        } else if (context.needsNewPlan()) {
            // 情况 B：需要新 Plan → 先判断是否简单请求
            if (planGenerator.isSimpleRequest(context)) {
                // Simple requests skip planning and run the plain loop, which then does its own
                // tool selection.
                return streamWithoutPlan(request, context, execContext, llmClient, systemPrompt,
                        chunkHandler, rawSender);
            }
            // The planner is offered every registered function name, not a lazily selected subset,
            // because tool selection happens only after the plan exists.
            List<String> toolNames = new ArrayList<>(functionRegistry.getAllFunctionNames());
            // The chunk handler and raw sender are passed to plan generation as well.
            plan = planGenerator.generate(context, llmClient, request.getModel(), systemPrompt,
                    toolNames, request.getThinking(), chunkHandler, rawSender);
            // A null plan means generation failed; the request is then handled without a plan
            // instead of failing.
            if (plan == null) {
                // 规划器失败 → 降级为无 Plan 直接执行
                return streamWithoutPlan(request, context, execContext, llmClient, systemPrompt,
                        chunkHandler, rawSender);
            }
            // Marked IN_PROGRESS, stored on the context and saved before tool selection and the
            // first LLM call.
            plan.setStatus(PlanStatus.IN_PROGRESS);
            context.setCurrentPlan(plan);
            sessionManager.saveSession(context);
        } else {
            // 情况 C：沿用现有 Plan
            plan = context.getCurrentPlan();
        }

        // Tool Selection：选择工具集，并合并 Plan 中所有步骤的预期函数作为兜底
        boolean useLazyLoading = shouldUseLazyLoading();
        List<LLMRequest.ToolDefinition> tools;

        if (useLazyLoading) {
            Set<String> selectedNames = selectTools(context, request, llmClient, systemPrompt,
                    chunkHandler, rawSender);
            selectedNames = mergeWithDefaultFunctions(selectedNames);
            // Added after mergeWithDefaultFunctions, so any function a step expects stays
            // available even if the selection skipped it. For example, a plan expecting
            // searchBaseData keeps it, even though the merge removed it when queryNodesPropValue
            // was not selected.
            selectedNames.addAll(plan.collectAllExpectedFunctions());
            tools = buildToolDefinitions(selectedNames);
        } else {
            tools = buildToolDefinitions();
        }

        // Per-request tracker over the context's plan; its mark and record calls change the plan,
        // and the loop saves the session after them.
        PlanProgressTracker tracker = new PlanProgressTracker(plan, rawSender);

        // ---- Phase 1: ReAct Loop ----
        int maxIterations = agentConfig.getMaxIterations();
        AgentResponse response = null;
        int reactCycles = 0;

        // Each round either finishes, auto-advances a step without an LLM call, or asks the LLM;
        // auto-advanced rounds count as iterations too, so a plan with many steps can use up
        // maxIterations.
        for (int i = 0; i < maxIterations; i++) {
            reactCycles++;

            // 获取当前步骤
            PlanStep currentStep = plan.getCurrentStep();
            // Checked before any LLM call, so a plan already finished ends here as COMPLETED, for
            // instance after its last step was auto-advanced, with a fixed localized message
            // instead of model text.
            if (currentStep == null || plan.isAllDone()) {
                // 所有步骤已完成或无可执行步骤 → 结束
                plan.setStatus(PlanStatus.COMPLETED);
                sendReactCyclesEvent(execContext, reactCycles);
                String finalMsg = ResManager.loadKDString("所有步骤已完成", "BpmnAgent_15", "bos-wf-formplugin");
                // Suggestions here are based on the fixed completion message, not on a model
                // reply.
                sendSuggestionsEvent(execContext, finalMsg, context);
                response = AgentResponse.builder()
                        .setSuccess(true)
                        .setMessage(finalMsg)
                        .setSessionId(context.getSessionId())
                        .setFinishReason("stop")
                        .setRefreshCtr(execContext.isRefreshCtr())
                        .setReactCycles(reactCycles)
                        .setBpmnModel(request.getBpmnModel())
                        .setPlan(plan)
                        .setPlanStatus(plan.getStatus().name())
                        .build();
                break;
            }

            // Runs every round before the skip check, so a step that is then auto-completed was
            // first marked running.
            tracker.markCurrentStepRunning();

            // ExpectedFunction 命中检查：如果当前步骤的预期工具在前序步骤中已被并行完成，跳过 LLM 调用
            if (tracker.shouldAdvanceCurrentStep()) {
                // A step whose expected tools were already called during an earlier step is closed
                // with this note and no LLM call; the session is saved and the loop moves on to
                // the next step.
                String autoMsg = ResManager.loadKDString(
                        "该步骤工具已在前序步骤中被并行完成", "BpmnAgent_16", "bos-wf-formplugin");
                tracker.markCurrentStepDone(autoMsg);
                sessionManager.saveSession(context);
                continue;
            }

            // 构建系统提示词（附加 Plan 上下文 + 可选 resume 补充）
            String planSnippet = tracker.buildPlanContextSnippet();
            // Rebuilt from the tracker each round rather than once, since steps change between
            // rounds.
            String fullSystemPrompt = systemPrompt + planSnippet;
            if (resumeSnippet != null) {
                fullSystemPrompt += resumeSnippet;
                // Nulling after first use means only the first round's prompt carries the resume
                // hint.
                resumeSnippet = null; // 只使用一次
            }

            // 构建消息列表（Plan 上下文已追加到 fullSystemPrompt）
            List<LLMRequest.Message> messages = new ArrayList<>(16);
            messages.add(LLMRequest.Message.builder()
                    .role("system")
                    .content(fullSystemPrompt)
                    .build());
            // Plan context lives only in the system message and is never written into the history.
            messages.addAll(context.getMessageHistory());

            // 带 tools 的流式调用（chunkHandler 推送文本内容）
            LLMRequest llmRequest = LLMRequest.builder()
                    .model(request.getModel())
                    .messages(messages)
                    .tools(tools)
                    .thinking(request.getThinking())
                    .build();

            LLMResponse llmResponse = llmClient.chatWithTools(llmRequest, tools, chunkHandler);

            // 分支 a：LLM 返回纯文本（不调用工具）→ 标记当前步骤完成
            if (llmResponse.isFinished() && !llmResponse.hasToolCalls()) {
                // A finished plain-text reply is taken as the model's confirmation that the
                // current step is done.
                String finalContent = llmResponse.getContent();
                context.addAssistantMessage(finalContent, llmResponse.getReasoningContent());
                sessionManager.saveSession(context);

                // 尝试标记步骤完成（但不影响最终响应）
                tracker.markCurrentStepDone(finalContent);
                // Saved again after the step update so both the assistant message and the new step
                // state are stored.
                sessionManager.saveSession(context);

                // 如果还有剩余步骤，继续循环；否则结束
                if (plan.isAllDone() || plan.getCurrentStep() == null) {
                    // While steps remain, the loop runs again with the next step's prompt; only
                    // when none remain do the cycle and suggestion events go out and this reply
                    // becomes the final message.
                    plan.setStatus(PlanStatus.COMPLETED);
                    sendReactCyclesEvent(execContext, reactCycles);
                    sendSuggestionsEvent(execContext, finalContent, context);
                    response = AgentResponse.builder()
                            .setSuccess(true)
                            .setMessage(finalContent)
                            .setSessionId(context.getSessionId())
                            .setFinishReason("stop")
                            .setRefreshCtr(execContext.isRefreshCtr())
                            .setReactCycles(reactCycles)
                            .setBpmnModel(request.getBpmnModel())
                            .setPlan(plan)
                            .setPlanStatus(plan.getStatus().name())
                            .build();
                    break;
                }
                continue;
            }

            // 分支 b：有 tool_calls → 先记录工具调用，然后执行工具调用
            if (llmResponse.hasToolCalls()) {
                // 在执行工具调用之前，记录每个 tool_call 的 ExpectedFunction 命中
                for (LLMResponse.ToolCall tc : llmResponse.getToolCallsList()) {
                    // Hits are recorded for every call before any runs, so
                    // shouldAdvanceCurrentStep can later close a step whose expected function was
                    // already called here. For example, addNode and setParticipant called in step
                    // 1 can complete a later step that expects setParticipant.
                    tracker.recordExpectedFunctionHit(tc.getFunction().getName());
                }
                ToolCallResult tcResult = processToolCalls(llmResponse, context, execContext);

                // The step that was current at the start of this round is marked waiting and its
                // id goes into the response, so the next turn can take the resume branch.
                if (tcResult.shouldInterrupt) {
                    // 标记当前步骤等待用户，中止 ReAct 循环
                    PendingInteraction interaction = new PendingInteraction(
                            tcResult.interruptFunctionName, null, null,
                            tcResult.interruptMessage);
                    tracker.markCurrentStepWaitingUser(interaction);
                    // 记录最近中断函数名（供下一轮 resume 补充上下文用）
                    context.setLastInterruptedFunction(tcResult.interruptFunctionName);
                    // Saved after recording the interrupted function name so the next turn's
                    // resume snippet can use it.
                    sessionManager.saveSession(context);

                    sendReactCyclesEvent(execContext, reactCycles);
                    response = AgentResponse.builder()
                            .setSuccess(true)
                            .setMessage(tcResult.interruptMessage)
                            .setSessionId(context.getSessionId())
                            .setFinishReason("request_user")
                            .setRefreshCtr(execContext.isRefreshCtr())
                            .setReactCycles(reactCycles)
                            .setBpmnModel(request.getBpmnModel())
                            .setPlan(plan)
                            .setPlanStatus(plan.getStatus().name())
                            .setCurrentStepId(currentStep.getId())
                            .build();
                    break;
                }

                // 注意：工具调用成功不能直接标记步骤 DONE！
                // 工具调用后还需要 LLM 返回文本确认完成，步骤 DONE 在纯文本分支标记
                // 让循环继续：下一轮 LLM 会看到工具结果，返回文本确认
            }
        }

        // All iterations were used without completing or interrupting; the plan keeps whatever
        // status it had, and the failure response still reports it.
        if (response == null) {
            // max_iterations 耗尽
            sendReactCyclesEvent(execContext, reactCycles);
            response = AgentResponse.builder()
                    .setSuccess(false)
                    .setMessage(ResManager.loadKDString("抱歉，处理您的请求时遇到了一些复杂情况。请尝试分步描述您的需求。", "BpmnAgent_2", "bos-wf-formplugin"))
                    .setSessionId(context.getSessionId())
                    .setFinishReason("max_iterations")
                    .setRefreshCtr(execContext.isRefreshCtr())
                    .setReactCycles(reactCycles)
                    .setBpmnModel(request.getBpmnModel())
                    .setPlan(plan)
                    .setPlanStatus(plan.getStatus().name())
                    .build();
        }

        // 保存最终状态
        sessionManager.saveSession(context);
        // The save just above also stores the COMPLETED status, which both completion branches set
        // after their last save.
        return response;
    }

    /**
     * 非 Plan 模式流式处理
     *
     * <p>
     * 懒加载模式下使用两阶段加载策略（LLM Tool Selection）。
     * LLM 的文本响应通过 chatWithTools(chunkHandler) 流式返回。
     * 需用户交互的工具（如 requestUser）会中断循环。
     * </p>
     */
    private AgentResponse streamWithoutPlan(AgentRequest request, SessionContext context,
                                             ExecutionContext execContext, LLMClient llmClient,
                                             String systemPrompt, Consumer<String> chunkHandler,
                                             Consumer<String> rawSender) {
        // Selection runs on every call, including fallbacks from plan mode. Here it receives the
        // handlers, so the selection reply is streamed and its events are sent when a raw sender
        // exists.
        boolean useLazyLoading = shouldUseLazyLoading();
        List<LLMRequest.ToolDefinition> tools;

        if (useLazyLoading) {
            Set<String> selectedNames = selectTools(context, request, llmClient, systemPrompt,
                    chunkHandler, rawSender);
            selectedNames = mergeWithDefaultFunctions(selectedNames);
            tools = buildToolDefinitions(selectedNames);
        } else {
            tools = buildToolDefinitions();
        }

        // ---- Phase 1: ReAct Loop（非 Plan 模式简化版） ----
        int maxIterations = agentConfig.getMaxIterations();
        AgentResponse response = null;
        int reactCycles = 0;

        // Same loop shape as the non-streaming entry, plus the react_cycles and suggestions events
        // on exit.
        for (int i = 0; i < maxIterations; i++) {
            reactCycles++;

            List<LLMRequest.Message> messages = new ArrayList<>(16);
            messages.add(LLMRequest.Message.builder()
                    .role("system")
                    .content(systemPrompt)
                    .build());
            messages.addAll(context.getMessageHistory());

            LLMRequest llmRequest = LLMRequest.builder()
                    .model(request.getModel())
                    .messages(messages)
                    .tools(tools)
                    .thinking(request.getThinking())
                    .build();

            // 使用流式 chat（chunkHandler 在 LLM 返回纯文本时推送）
            LLMResponse llmResponse = llmClient.chatWithTools(llmRequest, tools, chunkHandler);

            // 分支 a：纯文本（不调用工具）→ 结束
            if (llmResponse.isFinished() && !llmResponse.hasToolCalls()) {
                String finalContent = llmResponse.getContent();
                context.addAssistantMessage(finalContent, llmResponse.getReasoningContent());
                sessionManager.saveSession(context);

                // Events go out only after the history is saved, so the suggestion call sees the
                // final answer twice: in its prompt and in the history.
                sendReactCyclesEvent(execContext, reactCycles);
                sendSuggestionsEvent(execContext, finalContent, context);
                response = AgentResponse.builder()
                        .setSuccess(true)
                        .setMessage(finalContent)
                        .setSessionId(context.getSessionId())
                        .setFinishReason("stop")
                        .setRefreshCtr(execContext.isRefreshCtr())
                        .setReactCycles(reactCycles)
                        .setBpmnModel(request.getBpmnModel())
                        .build();
                break;
            }

            // 分支 b：有 tool_calls → 执行工具调用
            if (llmResponse.hasToolCalls()) {
                ToolCallResult tcResult = processToolCalls(llmResponse, context, execContext);
                // On interrupt only the react_cycles event is sent; no suggestions are generated
                // while waiting for the user.
                if (tcResult.shouldInterrupt) {
                    sendReactCyclesEvent(execContext, reactCycles);
                    response = AgentResponse.builder()
                            .setSuccess(true)
                            .setMessage(tcResult.interruptMessage)
                            .setSessionId(context.getSessionId())
                            .setFinishReason("request_user")
                            .setRefreshCtr(execContext.isRefreshCtr())
                            .setReactCycles(reactCycles)
                            .setBpmnModel(request.getBpmnModel())
                            .build();
                    break;
                }
                continue;
            }

            // 既未 finished 也无 tool_calls — 继续循环
            continue;
        }

        // As in the other loops, a non-positive maxIterations lands here at once with reactCycles
        // 0, and the react_cycles event still goes out when a raw sender exists.
        if (response == null) {
            sendReactCyclesEvent(execContext, reactCycles);
            response = AgentResponse.builder()
                    .setSuccess(false)
                    .setMessage(ResManager.loadKDString("抱歉，处理您的请求时遇到了一些复杂情况。请尝试分步描述您的需求。", "BpmnAgent_2", "bos-wf-formplugin"))
                    .setSessionId(context.getSessionId())
                    .setFinishReason("max_iterations")
                    .setRefreshCtr(execContext.isRefreshCtr())
                    .setReactCycles(reactCycles)
                    .setBpmnModel(request.getBpmnModel())
                    .build();
        }

        return response;
    }

    // ==================== 内部方法 ====================

    /**
     * 添加用户消息到会话上下文
     * 支持纯文本和多模态（含图片）两种方式
     */
    private void addUserMessageToContext(SessionContext context, AgentRequest request) {
        // Content parts win when non-null and non-empty; an empty parts list behaves like a
        // plain-text request.
        if (request.getUserContentParts() != null && !request.getUserContentParts().isEmpty()) {
            // 多模态模式：使用 content-aware 的 addUserMessage 重载
            context.addUserMessage(request.getUserMessage(), request.getUserContentParts());
        } else {
            context.addUserMessage(request.getUserMessage());
        }
    }

    /**
     * 判断是否应使用懒加载模式
     * 条件：配置开启 && 函数数量 >= minFunctionCountForLazyLoad
     */
    private boolean shouldUseLazyLoading() {
        // For example, with a minimum of 20 and 19 registered functions, lazy loading stays off
        // even when it is enabled.
        return agentConfig.isEnableLazyToolLoading()
                && functionRegistry.getFunctionCount() >= agentConfig.getMinFunctionCountForLazyLoad();
    }

    /**
     * 构建所有可用函数的工具定义列表
     * 用于懒加载关闭时
     */
    private List<LLMRequest.ToolDefinition> buildToolDefinitions() {
        return buildToolDefinitionsFromDefs(functionRegistry.getAllFunctionDefinitions());
    }

    /**
     * 构建指定函数子集的工具定义列表
     * 用于 Phase 2（已选函数的完整定义）
     */
    private List<LLMRequest.ToolDefinition> buildToolDefinitions(Set<String> names) {
        return buildToolDefinitionsFromDefs(functionRegistry.getFunctionDefinitions(names));
    }

    /**
     * 构建全量可用函数的轻量工具定义列表
     * 用于 Phase 1（筛选阶段）
     */
    private List<LLMRequest.ToolDefinition> buildLightweightToolDefinitions() {
        // Lightweight definitions feed only the selection prompt and its tool count; they are
        // never sent as callable tools.
        return buildToolDefinitionsFromDefs(functionRegistry.getAllLightweightDefinitions());
    }

    /**
     * 从函数定义 Map 列表构建 ToolDefinition 列表（通用方法）
     */
    private List<LLMRequest.ToolDefinition> buildToolDefinitionsFromDefs(List<Map<String, Object>> defs) {
        // Each definition must be a map whose "function" entry is a map holding name, description
        // and parameters. A definition without "function" throws a NullPointerException, and
        // values of other types throw a ClassCastException.
        List<LLMRequest.ToolDefinition> tools = new ArrayList<>(32);
        for (Map<String, Object> def : defs) {
            @SuppressWarnings("unchecked")
            Map<String, Object> funcDef = (Map<String, Object>) def.get("function");
            @SuppressWarnings("unchecked")
            Map<String, Object> params = (Map<String, Object>) funcDef.get("parameters");
            // Every entry becomes type "function", in the order the registry returned the
            // definitions.
            tools.add(LLMRequest.ToolDefinition.builder()
                    .type("function")
                    .function(LLMRequest.FunctionDefinition.builder()
                            .name((String) funcDef.get("name"))
                            .description((String) funcDef.get("description"))
                            .parameters(params)
                            .build())
                    .build());
        }
        return tools;
    }

    /**
     * Phase 1: LLM Tool Selection
     *
     * <p>
     * 使用轻量函数定义（name + description）构建提示词调用 LLM，
     * 从所有可用函数中筛选出必要函数集合。
     * </p>
     */
    private Set<String> selectTools(SessionContext context,
                                     AgentRequest request,
                                     LLMClient llmClient,
                                     String systemPrompt,
                                     Consumer<String> chunkHandler,
                                     Consumer<String> rawSender) {
        // 构建全量轻量函数定义
        List<LLMRequest.ToolDefinition> lightTools = buildLightweightToolDefinitions();

        // 构建工具选择系统提示词
        List<LLMRequest.Message> messages = new ArrayList<>(8);
        // The selection prompt replaces the agent's system prompt for this call and embeds it at
        // the end.
        messages.add(LLMRequest.Message.builder()
                .role("system")
                .content(buildToolSelectionPrompt(lightTools, systemPrompt))
                .build());

        // 添加会话历史
        messages.addAll(context.getMessageHistory());

        // 不带 tools 的调用，期望返回 JSON 数组结果
        LLMRequest phase1Request = LLMRequest.builder()
                .model(request.getModel())
                .messages(messages)
                .thinking(request.getThinking())
                .build();

        LLMResponse phase1Response;
        // The chunk handler alone chooses between streaming and plain chat; the start event needs
        // both a chunk handler and a raw sender.
        if (chunkHandler != null) {
            // 流式模式下发送 tool_selection_start 事件
            if (rawSender != null) {
                Map<String, Object> startEvent = new HashMap<>(4);
                startEvent.put("type", "tool_selection_start");
                startEvent.put("totalTools", lightTools.size());
                rawSender.accept(SerializationUtils.toJsonString(startEvent));
            }
            // No tools are passed, so the model can only answer with text, which
            // parseSelectedToolNames reads as a JSON array.
            phase1Response = llmClient.chatWithTools(phase1Request, null, chunkHandler);
        } else {
            phase1Response = llmClient.chat(phase1Request);
        }

        // 解析结果
        String content = phase1Response.getContent();
        // Parsing failures and empty arrays both yield all registered function names.
        Set<String> selectedNames = parseSelectedToolNames(content);

        // 发送 tool_selection_result 事件
        if (rawSender != null) {
            // The event reports the parsed names before defaults, companions and plan functions
            // are merged in.
            Map<String, Object> event = new HashMap<>(4);
            event.put("type", "tool_selection_result");
            event.put("selectedTools", new ArrayList<>(selectedNames));
            event.put("totalSelected", selectedNames.size());
            rawSender.accept(SerializationUtils.toJsonString(event));
        }

        return selectedNames;
    }

    /**
     * 构建工具选择 Prompt
     */
    private String buildToolSelectionPrompt(List<LLMRequest.ToolDefinition> lightTools,
                                             String originalSystemPrompt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ResManager.loadKDString("你是一个工具筛选器。根据对话上下文，分析需要调用以下哪些工具来完成任务。", "BpmnAgent_9", "bos-wf-formplugin")).append("\n");
        sb.append(ResManager.loadKDString("请**仅**返回一个 JSON 字符串数组，包含需要使用的工具名称。", "BpmnAgent_10", "bos-wf-formplugin")).append("\n");
        sb.append(ResManager.loadKDString("如果不需要调用任何工具直接回复即可，返回空数组 []。", "BpmnAgent_11", "bos-wf-formplugin")).append("\n");
        sb.append(ResManager.loadKDString("示例输出: [\"addNode\", \"setParticipant\"]", "BpmnAgent_12", "bos-wf-formplugin")).append("\n\n");

        sb.append(ResManager.loadKDString("=== 可用工具列表 ===", "BpmnAgent_13", "bos-wf-formplugin")).append("\n");
        // Each tool becomes one "- name: description" line, so a description containing newlines
        // spreads over several prompt lines.
        for (LLMRequest.ToolDefinition tool : lightTools) {
            sb.append("- ").append(tool.getFunction().getName())
              .append(": ").append(tool.getFunction().getDescription()).append("\n");
        }

        sb.append("\n").append(ResManager.loadKDString("=== 原始系统提示词（了解你的角色和能力） ===", "BpmnAgent_14", "bos-wf-formplugin")).append("\n");
        // The agent's full system prompt follows the tool list, so this prompt is always longer
        // than the main loop's.
        sb.append(originalSystemPrompt);

        return sb.toString();
    }

    /**
     * 解析 Phase 1 返回的 JSON 数组为函数名集合
     */
    private Set<String> parseSelectedToolNames(String llmOutput) {
        // A null output throws inside the try and takes the same fallback as malformed JSON.
        try {
            // 尝试直接解析 JSON 数组
            String trimmed = llmOutput.trim();
            // 处理可能的 markdown 代码块包裹
            if (trimmed.startsWith("```")) {
                // Removes both the opening fence with its language tag and the closing fence; for
                // example, ```json ["addNode"] ``` becomes ["addNode"]. This happens only when the
                // output starts with the fence.
                trimmed = trimmed.replaceAll("```[a-zA-Z]*", "").trim();
            }
            // Prose before the array makes readTree fail and triggers the fallback.
            JsonNode node = OBJECT_MAPPER.readTree(trimmed);
            Set<String> names = new LinkedHashSet<>(16);
            // A JSON object or scalar is not rejected; it leaves the set empty and so returns the
            // full function list.
            if (node.isArray()) {
                for (JsonNode item : node) {
                    // Duplicate names collapse, and the LinkedHashSet keeps first-seen order.
                    names.add(item.asText());
                }
            }
            // 如果解析结果为空，fallback 到全量
            return names.isEmpty() ? functionRegistry.getAllFunctionNames() : names;
        } catch (Exception e) {
            // The raw model output is logged so a failed selection can be inspected.
            logger.warn(ResManager.loadKDString("Phase 1 工具筛选结果解析失败，fallback 到全量加载: {}", "BpmnAgent_3", "bos-wf-formplugin"), llmOutput);
            return functionRegistry.getAllFunctionNames();
        }
    }

    /**
     * 合并 LLM 筛选结果与默认始终可用的函数，并补充伴随函数
     */
    private Set<String> mergeWithDefaultFunctions(Set<String> selectedNames) {
        // Copies the selection into an insertion-ordered set, so selected names come first and the
        // caller's set is left unchanged.
        Set<String> merged = new LinkedHashSet<>(selectedNames);

        // 添加默认始终加载的函数
        for (String defaultName : DEFAULT_ALWAYS_LOAD_FUNCTIONS) {
            // Defaults are added only when registered; they come from a HashSet, so their order in
            // the merged set is not fixed.
            if (functionRegistry.hasFunction(defaultName)) {
                merged.add(defaultName);
            }
        }

        // 添加伴随关系（如 queryNodesPropValue → searchBaseData）
        for (Map.Entry<String, String> entry : COMPANION_FUNCTIONS.entrySet()) {
            // Checks the selection passed in, not the merged set, so queryNodesPropValue added as
            // a default does not pull in its companion.
            if (selectedNames.contains(entry.getKey()) && functionRegistry.hasFunction(entry.getValue())) {
                merged.add(entry.getValue());
            }
        }

        // 如果筛选结果不含 queryNodesPropValue，就没有 searchBaseData 的必要
        if (!selectedNames.contains("queryNodesPropValue")) {
            // For example, a selection of addNode and searchBaseData keeps addNode, gains the
            // registered defaults and loses searchBaseData; a selection containing
            // queryNodesPropValue keeps searchBaseData when it is registered.
            merged.remove("searchBaseData");
        }

        return merged;
    }

    /**
     * 处理工具调用
     *
     */
    private ToolCallResult processToolCalls(LLMResponse llmResponse,
                                             SessionContext context,
                                             ExecutionContext execContext) {
        // 转换 LLMResponse.ToolCall → LLMRequest.ToolCall 并添加 assistant 消息
        List<LLMRequest.ToolCall> assistantToolCalls = new ArrayList<>(4);
        // All calls are first written as one assistant message with their ids, arguments and the
        // model's reasoning, so each tool result added below matches by id a call already in the
        // history.
        for (LLMResponse.ToolCall toolCall : llmResponse.getToolCallsList()) {
            LLMRequest.FunctionCall funcCall = LLMRequest.FunctionCall.builder()
                    .name(toolCall.getFunction().getName())
                    .arguments(toolCall.getFunction().getArguments())
                    .build();
            assistantToolCalls.add(LLMRequest.ToolCall.builder()
                    .id(toolCall.getId())
                    .type("function")
                    .function(funcCall)
                    .build());
        }
        // Null content marks this assistant message as a pure tool-call turn.
        context.addAssistantMessage(null, assistantToolCalls, llmResponse.getReasoningContent());
        sessionManager.saveSession(context);

        // 逐个执行工具调用
        boolean shouldInterrupt = false;
        String interruptMessage = null;
        String interruptFunctionName = null;
        // Calls run one after another in the model's order; an interrupting call does not stop the
        // remaining ones, so every call gets a result message.
        for (LLMResponse.ToolCall toolCall : llmResponse.getToolCallsList()) {
            String toolName = toolCall.getFunction().getName();
            String arguments = toolCall.getFunction().getArguments();
            String toolCallId = toolCall.getId();

            // 执行 Function
            String toolResult = executeToolCall(toolName, arguments, execContext);

            // 发送 function_call 事件到前端
            sendFunctionCallEvent(execContext, toolName, arguments, toolResult);

            // 检查是否需要中断（如 requestUser）
            AbstractFunction function = functionRegistry.getFunction(toolName);
            // Unknown functions have no registry entry and never interrupt; if several
            // interrupting functions run, the last one's result and name are kept.
            if (function != null && function.shouldInterrupt()) {
                shouldInterrupt = true;
                interruptMessage = toolResult;
                interruptFunctionName = toolName;
            }

            // 添加 tool 结果消息到上下文
            context.addToolResultMessage(toolCallId, toolName, toolResult);
            // Saved after each result, so a failure partway still leaves earlier results stored;
            // the save after the loop also covers a response whose call list is empty.
            sessionManager.saveSession(context);
        }
        sessionManager.saveSession(context);
        return new ToolCallResult(shouldInterrupt, interruptMessage, interruptFunctionName);
    }

    /**
     * 执行单个工具调用
     * 特殊处理 QueryPromptActionFunction（结果注入为 system 消息）
     *
     */
    private String executeToolCall(String toolName, String arguments,
                                    ExecutionContext execContext) {
        // Failures do not propagate: unknown names, unsuccessful results and exceptions all come
        // back as text starting with ERROR:, which is stored as the tool result for the model to
        // read.
        AbstractFunction function = functionRegistry.getFunction(toolName);
        if (function == null) {
            return "ERROR: Unknown function: " + toolName;
        }

        try {
            FunctionResult result = function.execute(arguments, execContext);
            if (result.isSuccess()) {
                // 特殊处理 queryPrompt：将结果注入 system 消息
                if (function instanceof QueryPromptActionFunction) {
                    // The prompt text goes into the session as a system message instead of the
                    // tool result, which becomes a fixed localized success note; any data on the
                    // result is not appended in this case.
                    execContext.getSessionContext().addSystemMessage(result.getMessage());
                    return ResManager.loadKDString("获取节点完整属性成功", "BpmnAgent_7", "bos-wf-formplugin");
                }
                String message = result.getMessage();
                // Other successful results get their data appended as JSON; with null data only
                // the message is returned.
                if (result.getData() != null) {
                    message += String.format(ResManager.loadKDString("[返回数据: %s]", "BpmnAgent_8", "bos-wf-formplugin"),
                            SerializationUtils.toJsonString(result.getData()));
                }
                return message;
            } else {
                return "ERROR: " + result.getMessage();
            }
        } catch (Exception e) {
            // An exception with a null message yields "ERROR: null".
            return "ERROR: " + e.getMessage();
        }
    }

    /**
     * 工具调用结果封装
     */
    private static class ToolCallResult {
        /**
         * True when any executed call belongs to an interrupting function; the two strings then
         * hold the last such call's result and name, otherwise they stay null.
         */
        final boolean shouldInterrupt;
        final String interruptMessage;
        final String interruptFunctionName;

        ToolCallResult(boolean shouldInterrupt, String interruptMessage, String interruptFunctionName) {
            this.shouldInterrupt = shouldInterrupt;
            this.interruptMessage = interruptMessage;
            this.interruptFunctionName = interruptFunctionName;
        }
    }
    
    /**
     * 发送函数调用事件到前端
     *
     */
    private void sendFunctionCallEvent(ExecutionContext execContext,
                                       String toolName, String arguments, String toolResult) {
        // Returns at once when no raw sender was set on the context.
        Consumer<String> rawSender = execContext.getRawSender();
        if (rawSender == null) {
            return;
        }
        try {
            Map<String, Object> event = new HashMap<>(4);
            // The event carries the type and the function name.
            event.put("type", "function_call");
            
            // functionCall 主体
            Map<String, Object> funcCall = new HashMap<>(4);
            funcCall.put("name", toolName);
            event.put("functionCall", funcCall);
            
            rawSender.accept(SerializationUtils.toJsonString(event));
        } catch (Exception e) {
            // Send failures are logged and swallowed, so an exception from the sender does not
            // abort tool processing.
            logger.warn(String.format(ResManager.loadKDString("发送 function_call 事件失败: %s", "BpmnAgent_4", "bos-wf-formplugin"), e.getMessage()));
        }
    }

    /**
     * 生成后续建议列表
     * <p>
     * 以建议指令作为 system 消息、加上当前会话历史调用非流式 LLM，
     * 要求模型输出用户可能的后续操作建议。解析失败时返回 null，不影响主流程。
     * model、modelProvider 从 ExecutionContext 的 AgentRequest 中获取。
     * </p>
     *
     * @param execContext 执行上下文
     * @param finalContent LLM 最终回复内容（用于构建 system prompt）
     * @param context 当前会话上下文（含完整对话历史）
     */
    private List<String> generateSuggestions(ExecutionContext execContext,
                                              String finalContent,
                                              SessionContext context) {
        // Called only from sendSuggestionsEvent, which has already checked that a raw sender
        // exists.
        try {
            // 通知前端开始生成后续建议
            Consumer<String> rawSender = execContext.getRawSender();
            // Tells the client a suggestion request is starting before the extra LLM call is made.
            if (rawSender != null) {
                Map<String, Object> startEvent = new HashMap<>(2);
                startEvent.put("type", "suggestions_generating");
                rawSender.accept(SerializationUtils.toJsonString(startEvent));
            }

            // 构建建议指令 prompt（%s=LLM最新回复）
            String selectionPrompt = String.format(ResManager.loadKDString("根据以下对话历史和最新 AI 回复，给出 2~3 个用户接下来可能需要执行的后续操作建议。" +
                    "要求：每条不超过 15 字，操作指向性强，" +
                    "紧贴当前流程建模场景（如添加节点、设置参与人、配置超时规则等）。" +
                    "直接输出 JSON 字符串数组，不要有其他内容，" +
                    "例如：[设置审批超时规则, 添加会审节点, 配置消息通知]。最新 AI 回复：%s", "BpmnAgent_17", "bos-wf-formplugin"), finalContent);

            // 组装消息：建议指令(system) + 会话历史
            List<LLMRequest.Message> messages = new ArrayList<>(context.getMessageHistory().size() + 2);
            // The suggestion instruction, which embeds the final reply, replaces the agent's
            // system prompt for this call.
            messages.add(LLMRequest.Message.builder()
                    .role("system")
                    .content(selectionPrompt)
                    .build());
            // 复制当前 sessionContext 的历史消息
            messages.addAll(context.getMessageHistory());

            // A null request leaves the model null and falls back to the session's provider.
            AgentRequest agentRequest = execContext.getAgentRequest();

            // Thinking is turned off and no tools are passed, so this is a plain text request.
            LLMRequest suggestRequest = LLMRequest.builder()
                    .model(agentRequest != null ? agentRequest.getModel() : null)
                    .messages(messages)
                    .thinking(new LLMRequest.Thinking("disabled"))
                    .build();

            // 获取 LLM Client
            String provider = (agentRequest != null && agentRequest.getModelProvider() != null)
                    ? agentRequest.getModelProvider()
                    : context.getModelProvider();
            LLMClient llmClient = llmClientFactory.getClient(provider);

            // This extra call completes before the loop returns its response, since suggestions
            // are generated inside the loop's final branches.
            LLMResponse suggestResponse = llmClient.chat(suggestRequest);
            String raw = suggestResponse.getContent();
            // Empty replies, non-array JSON and arrays of only blank items all give null, which
            // sendSuggestionsEvent treats as nothing to send.
            if (raw == null || raw.trim().isEmpty()) {
                return null;
            }

            // 解析 JSON 数组
            String trimmed = raw.trim();
            // Same fence stripping as in tool-selection parsing.
            if (trimmed.startsWith("```")) {
                trimmed = trimmed.replaceAll("```[a-zA-Z]*", "").trim();
            }
            JsonNode node = OBJECT_MAPPER.readTree(trimmed);
            if (!node.isArray()) {
                return null;
            }
            List<String> suggestions = new ArrayList<>(4);
            for (JsonNode item : node) {
                // Items are trimmed and blank ones dropped; the list is not capped at the number
                // the prompt asks for.
                String text = item.asText().trim();
                if (!text.isEmpty()) {
                    suggestions.add(text);
                }
            }
            return suggestions.isEmpty() ? null : suggestions;
        } catch (Exception e) {
            // Any failure, including exceptions from the LLM client, is logged with its message
            // and turned into null.
            logger.warn(ResManager.loadKDString("生成后续建议失败，跳过: {}", "BpmnAgent_18", "bos-wf-formplugin"), e.getMessage());
            return null;
        }
    }

    /**
     * 发送后续建议事件到前端
     *
     * @param execContext  执行上下文
     * @param finalContent LLM 最终回复内容
     * @param context      会话上下文（含完整对话历史）
     */
    private void sendSuggestionsEvent(ExecutionContext execContext, String finalContent, SessionContext context) {
        // Checked before generating, so no suggestion LLM call is made when no raw sender exists.
        Consumer<String> rawSender = execContext.getRawSender();
        if (rawSender == null) {
            return;
        }
        try {
            List<String> suggestions = generateSuggestions(execContext, finalContent, context);
            if (suggestions == null || suggestions.isEmpty()) {
                return;
            }
            Map<String, Object> event = new HashMap<>(4);
            event.put("type", "suggestions");
            event.put("suggestions", suggestions);
            rawSender.accept(SerializationUtils.toJsonString(event));
        } catch (Exception e) {
            // A separate catch keeps a failed send from affecting the response already built.
            logger.warn(String.format(ResManager.loadKDString("发送 suggestions 事件失败: %1$s", "BpmnAgent_19", "bos-wf-formplugin"), e.getMessage()));
        }
    }

    /**
     * 发送 react_cycles 事件到前端
     *
     * @param execContext 执行上下文
     * @param reactCycles ReAct 循环轮数
     */
    private void sendReactCyclesEvent(ExecutionContext execContext, int reactCycles) {
        Consumer<String> rawSender = execContext.getRawSender();
        if (rawSender == null) {
            return;
        }
        try {
            Map<String, Object> event = new HashMap<>(4);
            event.put("type", "react_cycles");
            // The count is the number of loop rounds used, including plan rounds that
            // auto-advanced a step without calling the LLM.
            event.put("reactCycles", reactCycles);
            rawSender.accept(SerializationUtils.toJsonString(event));
        } catch (Exception e) {
            logger.warn(String.format(ResManager.loadKDString("发送 react_cycles 事件失败: %s", "BpmnAgent_5", "bos-wf-formplugin"), e.getMessage()));
        }
    }
    
}
