/*
 * Turns a free-text approval-process description into a structured JSON result through a bounded
 * tool-calling conversation with an LLM client. parseDescription owns a growing message list and
 * one ExecutionContext. Each tool call the model makes is sent through executeFunction to a
 * registered function, which may store a creator result in that shared context; the loop returns
 * as soon as that result appears. Tool definitions are rebuilt from the registry on every call,
 * while the default system prompt is read once from the classpath and held in a static cache.
 * Progress and streamed text reach the caller only through the optional callbacks.
 */
package kd.bos.workflow.aimodeling.agent;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.function.AbstractFunction;
import kd.bos.workflow.aimodeling.function.ExecutionContext;
import kd.bos.workflow.aimodeling.function.FunctionRegistry;
import kd.bos.workflow.aimodeling.function.FunctionResult;
import kd.bos.workflow.aimodeling.llm.client.LLMClient;
import kd.bos.workflow.aimodeling.llm.client.LLMClientFactory;
import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.aimodeling.llm.model.LLMResponse;
import kd.bos.workflow.aimodeling.session.SessionContext;

/**
 * BPMN 创建 Agent：理解用户自然语言描述的审批流程，通过 LLM Function Calling 解析为结构化 JSON。
 *
 * <p>工作流程：
 * <ol>
 *   <li>构建消息列表（system prompt + user message）</li>
 *   <li>调用 LLM（注册 FunctionRegistry 中的所有工具）</li>
 *   <li>LLM 调用工具时执行对应函数，并从执行上下文中获取解析结果</li>
 *   <li>若 LLM 直接返回文本，追加提示后重试</li>
 *   <li>最多调用 3 次 LLM，全部失败则返回 null</li>
 * </ol>
 *
 * <p>线程安全：无状态组件，每次调用通过局部变量传递上下文，天然线程安全。
 */
public class BpmnCreatorAgent extends WfAgent {

    private static final Log logger = LogFactory.getLog(BpmnCreatorAgent.class);

    /** Agent 最大循环次数（LLM 调用的最大次数） */
    private static final int MAX_ITERATIONS = 3;

    /** LLM 客户端工厂 */
    private final LLMClientFactory llmClientFactory;

    /** 函数注册中心 */
    private final FunctionRegistry functionRegistry;

    /** 系统提示词 */
    private final String systemPrompt;

    /** BpmnCreatorAgent 专用的 system prompt 资源文件路径 */
    private static final String CREATOR_SYSTEM_PROMPT_RESOURCE =
            "aimodeling/bpmn-creator-system-prompt.md";

    /** 缓存的默认 system prompt（懒加载，线程安全） */
    private static volatile String cachedDefaultSystemPrompt;

    /**
     * 获取默认的 BpmnCreatorAgent system prompt。
     * <p>首次调用时从资源文件读取并缓存，后续调用直接返回缓存值。
     */
    public static String getDefaultSystemPrompt() {
        // Double-checked locking: the volatile field lets readers skip the lock once set. A
        // fallback prompt returned by the loader is cached too, so a missing resource is not
        // looked up again for the life of the class.
        if (cachedDefaultSystemPrompt == null) {
            synchronized (BpmnCreatorAgent.class) {
                if (cachedDefaultSystemPrompt == null) {
                    cachedDefaultSystemPrompt = loadCreatorSystemPrompt();
                }
            }
        }
        return cachedDefaultSystemPrompt;
    }

    /**
     * 从 classpath 加载 BpmnCreatorAgent 的 system prompt。
     */
    private static String loadCreatorSystemPrompt() {
        // The context class loader is tried first; the loader of this class is used when that
        // loader is null or does not find the resource.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        InputStream inputStream = null;

        if (classLoader != null) {
            inputStream = classLoader.getResourceAsStream(CREATOR_SYSTEM_PROMPT_RESOURCE);
        }
        if (inputStream == null) {
            inputStream = BpmnCreatorAgent.class.getClassLoader()
                    .getResourceAsStream(CREATOR_SYSTEM_PROMPT_RESOURCE);
        }
        if (inputStream == null) {
            // Logs a warning and returns a one-line built-in prompt, which getDefaultSystemPrompt
            // then caches.
            logger.warn(ResManager.loadKDString("未找到资源: {}", "BpmnCreatorAgent_13", "bos-wf-formplugin"), CREATOR_SYSTEM_PROMPT_RESOURCE);
            return ResManager.loadKDString("你是一个工作流创建助手。用户会用自然语言描述他们想要创建的审批流程。", "BpmnCreatorAgent_1", "bos-wf-formplugin");
        }

        // try-with-resources closes the stream whichever loader supplied it.
        try (InputStream stream = inputStream) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4096-byte chunks until read returns -1; decoding the whole byte array once
            // afterwards keeps multi-byte UTF-8 characters that straddle a chunk boundary intact.
            while ((len = stream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.error(String.format(ResManager.loadKDString("读取资源失败: %s", "BpmnCreatorAgent_14", "bos-wf-formplugin"),
                    CREATOR_SYSTEM_PROMPT_RESOURCE), e);
            return ResManager.loadKDString("你是一个工作流创建助手。用户会用自然语言描述他们想要创建的审批流程。", "BpmnCreatorAgent_1", "bos-wf-formplugin");
        }
    }

    /**
     * 构造函数
     *
     * @param llmClientFactory LLM 客户端工厂
     * @param functionRegistry 函数注册中心
     * @param systemPrompt     系统提示词（可为 null，使用默认值）
     */
    public BpmnCreatorAgent(LLMClientFactory llmClientFactory, FunctionRegistry functionRegistry,
                            String systemPrompt) {
        this.llmClientFactory = llmClientFactory;
        this.functionRegistry = functionRegistry;
        // Only null selects the default prompt; an empty string is kept as given.
        this.systemPrompt = systemPrompt != null ? systemPrompt : getDefaultSystemPrompt();
    }

    /**
     * 解析用户的自然语言描述，返回结构化的流程信息。
     *
     * @param description 用户的自然语言描述
     * @param model       LLM 模型标识
     * @param provider    LLM 提供商（可为 null，使用默认提供商）
     * @return 解析结果 JSON，失败返回 null
     */
    public JSONObject parseDescription(String description, String model, String provider) {
        // Delegates with no streaming handler and no stage callback.
        return parseDescription(description, model, provider, null);
    }

    public JSONObject parseDescription(String description, String model, String provider,
                                       Consumer<String> chunkHandler) {
        return parseDescription(description, model, provider, chunkHandler, null);
    }

    /**
     * 解析用户的自然语言描述，返回结构化的流程信息。
     *
     * @param description 用户的自然语言描述
     * @param model       LLM 模型标识
     * @param provider    LLM 提供商（可为 null，使用默认提供商）
     * @param chunkHandler 流式文本块回调（可为 null）
     * @param stageSender 执行函数时的步骤通知回调（可为 null）
     * @return 解析结果 JSON，失败返回 null
     */
    public JSONObject parseDescription(String description, String model, String provider,
                                       Consumer<String> chunkHandler, Consumer<String> stageSender) {
        // Blank input returns null before any client is obtained, the same value used for failure
        // after all iterations.
        if (description == null || description.trim().isEmpty()) {
            logger.warn(ResManager.loadKDString("parseDescription: 描述为空", "BpmnCreatorAgent_4", "bos-wf-formplugin"));
            return null;
        }

        // A null provider selects the factory's default client.
        LLMClient llmClient = provider != null
                ? llmClientFactory.getClient(provider)
                : llmClientFactory.getDefaultClient();

        // Built once per call and passed both inside the request and as a separate argument to
        // chatWithTools.
        List<LLMRequest.ToolDefinition> tools = buildToolDefinitions();
        // The list accumulates across iterations, so each request resends the full history,
        // including earlier tool results and retry prompts.
        List<LLMRequest.Message> messages = new ArrayList<>(8);
        messages.add(LLMRequest.Message.builder()
                .role("system")
                .content(this.systemPrompt)
                .build());
        messages.add(LLMRequest.Message.builder()
                .role("user")
                .content(description)
                .build());

        // A fresh SessionContext per call; this one context is shared by every tool execution in
        // the call, which is how a function's output becomes visible through getCreatorResult
        // below.
        ExecutionContext execContext = new ExecutionContext(new SessionContext(),
                AgentRequest.builder().setUserMessage(description).build());
        // 设置 rawSender，供执行函数时推送阶段进度
        if (stageSender != null) {
            execContext.setRawSender(stageSender);
        }

        // Agent Loop：最多 MAX_ITERATIONS 次
        for (int i = 0; i < MAX_ITERATIONS; i++) {
            // Rebuilt each iteration but referencing the same message list, with thinking mode
            // enabled.
            LLMRequest llmRequest = LLMRequest.builder()
                    .model(model)
                    .messages(messages)
                    .tools(tools)
                    .thinking(new LLMRequest.Thinking("enabled"))
                    .build();

            logger.info(ResManager.loadKDString("BpmnCreatorAgent: 第 {} 次调用 LLM", "BpmnCreatorAgent_5", "bos-wf-formplugin"), i + 1);

            LLMResponse llmResponse;
            if (chunkHandler != null) {
                llmResponse = llmClient.chatWithTools(llmRequest, tools, chunkHandler);
            } else {
                llmResponse = llmClient.chatWithTools(llmRequest, tools);
            }

            // A response with neither tool calls nor a finished state appends nothing, so the next
            // iteration resends the same messages and still uses up one of the three attempts.
            if (llmResponse.hasToolCalls()) {
                // LLM 调用了工具
                for (LLMResponse.ToolCall toolCall : llmResponse.getToolCallsList()) {
                    String toolName = toolCall.getFunction().getName();
                    String arguments = toolCall.getFunction().getArguments();
                    logger.info(ResManager.loadKDString("BpmnCreatorAgent: LLM 调用工具 {}", "BpmnCreatorAgent_6", "bos-wf-formplugin"), toolName);

                    // 推送执行阶段通知，让前端展示进度
                    pushStage(execContext, "executing_function",
                            ResManager.loadKDString("AI 分析完成，正在提取流程信息...", "BpmnCreatorAgent_2", "bos-wf-formplugin"));

                    // Failures come back as strings starting with "ERROR:" instead of exceptions,
                    // so the model sees them in the tool message and can correct its next call.
                    String toolResult = executeFunction(toolName, arguments, execContext);

                    // 检查是否有解析结果
                    if (execContext.getCreatorResult() != null) {
                        logger.info(ResManager.loadKDString("BpmnCreatorAgent: 解析成功", "BpmnCreatorAgent_7", "bos-wf-formplugin"));
                        return execContext.getCreatorResult();
                    }

                    // 将工具调用结果加入消息列表（用于下一轮迭代）
                    List<LLMRequest.ToolCall> assistantToolCalls = new ArrayList<>(4);
                    LLMRequest.FunctionCall funcCall = LLMRequest.FunctionCall.builder()
                            .name(toolCall.getFunction().getName())
                            .arguments(toolCall.getFunction().getArguments())
                            .build();
                    assistantToolCalls.add(LLMRequest.ToolCall.builder()
                            .id(toolCall.getId())
                            .type("function")
                            .function(funcCall)
                            .build());
                    // Each tool call is appended as its own assistant message carrying that single
                    // call, then a tool message paired by the call id. Example: a response with
                    // calls a and b, neither producing a result, appends four messages:
                    // assistant(a), tool(a), assistant(b), tool(b).
                    messages.add(new LLMRequest.Message("assistant", null, null, assistantToolCalls, null, null));
                    messages.add(new LLMRequest.Message("tool", toolResult, toolCall.getId(), null, toolName, null));
                }
            } else if (llmResponse.isFinished()) {
                // LLM 直接回复文本（未调用工具），追加提示重试
                String content = llmResponse.getContent();
                // The model's text is echoed back as an assistant turn, then a user turn demands
                // the extractFlowInfo tool. Example: text replies on iterations one and two and no
                // result on three end in null after three LLM calls.
                logger.warn(ResManager.loadKDString("BpmnCreatorAgent: LLM 未调用工具，直接回复: {}", "BpmnCreatorAgent_8", "bos-wf-formplugin"), content);

                messages.add(LLMRequest.Message.builder()
                        .role("assistant")
                        .content(content)
                        .build());
                messages.add(LLMRequest.Message.builder()
                        .role("user")
                        .content(ResManager.loadKDString("请不要直接回复文本，必须调用 extractFlowInfo 工具提交你解析到的流程信息。", "BpmnCreatorAgent_15", "bos-wf-formplugin"))
                        .build());
            }
        }

        // 达到最大重试次数
        logger.warn(ResManager.loadKDString("BpmnCreatorAgent: 达到最大迭代次数仍未获得结果", "BpmnCreatorAgent_9", "bos-wf-formplugin"));
        // Callers cannot tell exhaustion apart from blank input; both give null.
        return null;
    }

    /**
     * 构建工具定义列表（从 FunctionRegistry 获取所有已注册函数）。
     */
    private List<LLMRequest.ToolDefinition> buildToolDefinitions() {
        List<LLMRequest.ToolDefinition> tools = new ArrayList<>(32);
        // Each registry entry must hold a "function" map with "name", "description" and
        // "parameters"; a missing "function" entry throws a NullPointerException at the next line,
        // and the casts are unchecked.
        for (Map<String, Object> def : functionRegistry.getAllFunctionDefinitions()) {
            Map<String, Object> funcDef = (Map<String, Object>) def.get("function");
            Map<String, Object> params = (Map<String, Object>) funcDef.get("parameters");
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
     * 执行函数调用。
     */
    private String executeFunction(String toolName, String arguments, ExecutionContext execContext) {
        AbstractFunction function = functionRegistry.getFunction(toolName);
        if (function == null) {
            // An unknown tool name is reported back to the model as text rather than thrown.
            return "ERROR: Unknown function: " + toolName;
        }

        try {
            FunctionResult result = function.execute(arguments, execContext);
            // A success message is passed to the model verbatim; a failure message gets the
            // "ERROR: " prefix.
            if (result.isSuccess()) {
                return result.getMessage();
            } else {
                return "ERROR: " + result.getMessage();
            }
        } catch (Exception e) {
            // Any exception from the function is logged and turned into an error string; an
            // exception without a message yields "ERROR: null".
            logger.error(ResManager.loadKDString("执行工具 {} 异常", "BpmnCreatorAgent_3", "bos-wf-formplugin"), toolName, e);
            return "ERROR: " + e.getMessage();
        }
    }

    /**
     * 推送阶段通知给前端。
     */
    private void pushStage(ExecutionContext context, String stage, String message) {
        // The raw sender is set only when parseDescription received a stage callback; without one
        // this method does nothing.
        Consumer<String> sender = context.getRawSender();
        if (sender != null) {
            try {
                // The ordered JSONObject keeps "stage" before "message" in the serialized text.
                JSONObject stageData = new JSONObject(true);
                stageData.put("stage", stage);
                stageData.put("message", message);
                // Exceptions thrown by the callback are logged and swallowed, so a failing
                // progress consumer cannot abort parsing.
                sender.accept(stageData.toJSONString());
            } catch (Exception e) {
                logger.warn(ResManager.loadKDString("BpmnCreatorAgent: 推送阶段进度异常, stage={}", "BpmnCreatorAgent_10", "bos-wf-formplugin"), stage, e);
            }
        }
    }

}
