/*
 * Lazily builds one process-wide factory that owns the shared pieces every agent runs on: four LLM
 * clients built from a single LLMConfig and wrapped in one LLMClientFactory, one SessionManager,
 * one BpmnAgentConfig and a fixed list of default function instances. Each create variant hands
 * the same shared objects to a new BpmnAgent, and gives it a new FunctionRegistry over either the
 * default or a supplied function list. Creator agents get only the LLM factory and a registry
 * holding an ExtractFlowInfoFunction. Prompt text is read from classpath resources on first
 * request and cached; a missing or unreadable resource yields a localized fallback prompt instead
 * of an exception.
 */
package kd.bos.workflow.aimodeling.agent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.workflow.aimodeling.config.BpmnAgentConfig;
import kd.bos.workflow.aimodeling.config.LLMConfig;
import kd.bos.workflow.aimodeling.function.AbstractFunction;
import kd.bos.workflow.aimodeling.function.FunctionRegistry;
import kd.bos.workflow.aimodeling.function.impl.AddNodeActionFunction;
import kd.bos.workflow.aimodeling.function.impl.CreateFlowFunction;
import kd.bos.workflow.aimodeling.function.impl.DeleteNodeActionFunction;
import kd.bos.workflow.aimodeling.function.impl.DoOperateActionFunction;
import kd.bos.workflow.aimodeling.function.impl.ExtractFlowInfoFunction;
import kd.bos.workflow.aimodeling.function.impl.QueryNodePropertyListFunction;
import kd.bos.workflow.aimodeling.function.impl.QueryNodesPropFunction;
import kd.bos.workflow.aimodeling.function.impl.QueryPromptActionFunction;
import kd.bos.workflow.aimodeling.function.impl.RequestUserFunction;
import kd.bos.workflow.aimodeling.function.impl.SearchBaseDataFunction;
import kd.bos.workflow.aimodeling.function.impl.SetAuditPointFunction;
import kd.bos.workflow.aimodeling.function.impl.SetAutoAuditConditionFunction;
import kd.bos.workflow.aimodeling.function.impl.SetAutoCoordinateFunction;
import kd.bos.workflow.aimodeling.function.impl.SetBatchApproveConditionFunction;
import kd.bos.workflow.aimodeling.function.impl.SetBatchRejectConditionFunction;
import kd.bos.workflow.aimodeling.function.impl.SetCirculateFunction;
import kd.bos.workflow.aimodeling.function.impl.SetDecisionOptionsFunction;
import kd.bos.workflow.aimodeling.function.impl.SetDisplayInfoFunction;
import kd.bos.workflow.aimodeling.function.impl.SetExecutionListenerFunction;
import kd.bos.workflow.aimodeling.function.impl.SetExpireControlFunction;
import kd.bos.workflow.aimodeling.function.impl.SetFlowRecordFormatterFunction;
import kd.bos.workflow.aimodeling.function.impl.SetMessageNotificationFunction;
import kd.bos.workflow.aimodeling.function.impl.SetMobileBillAttrConfigFunction;
import kd.bos.workflow.aimodeling.function.impl.SetPageParameterFunction;
import kd.bos.workflow.aimodeling.function.impl.SetParticipantFunction;
import kd.bos.workflow.aimodeling.function.impl.SetPcBillAttrConfigFunction;
import kd.bos.workflow.aimodeling.function.impl.SetRejectValidationFunction;
import kd.bos.workflow.aimodeling.function.impl.SetSensitiveFieldFunction;
import kd.bos.workflow.aimodeling.function.impl.SetSkipConditionFunction;
import kd.bos.workflow.aimodeling.function.impl.SetSubmitValidationFunction;
import kd.bos.workflow.aimodeling.function.impl.SetTaskListenerFunction;
import kd.bos.workflow.aimodeling.function.impl.SetTaskSubjectFunction;
import kd.bos.workflow.aimodeling.function.impl.SyncNodePropertiesFunction;
import kd.bos.workflow.aimodeling.function.impl.UpdateNodeActionFunction;
import kd.bos.workflow.aimodeling.function.impl.UpdateProcessActionFunction;
import kd.bos.workflow.aimodeling.function.impl.UpdateSequenceActionFunction;
import kd.bos.workflow.aimodeling.llm.client.DeepSeekClient;
import kd.bos.workflow.aimodeling.llm.client.GLM46VClient;
import kd.bos.workflow.aimodeling.llm.client.GLMClient;
import kd.bos.workflow.aimodeling.llm.client.LLMClient;
import kd.bos.workflow.aimodeling.llm.client.LLMClientFactory;
import kd.bos.workflow.aimodeling.llm.client.OllamaClient;
import kd.bos.workflow.aimodeling.session.SessionManager;

/**
 * 流程图智能体工厂类
 * <p>
 * 用于创建和管理 BpmnAgent 实例，支持内置 SessionManager 和 LLMClientFactory。
 * <br/>
 * 内置对象：
 * <ul>
 *   <li>SessionManager - 会话管理器（单例）</li>
 *   <li>LLMClientFactory - LLM客户端工厂（单例）</li>
 *   <li>BpmnAgentConfig - 智能体配置（默认值）</li>
 * </ul>
 *
 * <h2>使用示例</h2>
 * <pre>{@code
 * // 创建BpmnAgent（使用内置组件）
 * BpmnAgent agent = BpmnAgentFactory.getInstance().create();
 *
 * // 创建BpmnCreatorAgent（使用内置组件）
 * BpmnCreatorAgent creatorAgent = BpmnAgentFactory.getInstance().createCreatorAgent();
 *
 * // 自定义系统提示词
 * BpmnAgent customAgent = BpmnAgentFactory.getInstance()
 *     .create("You are a custom assistant.");
 *
 * // 自定义Function列表
 * List<AbstractFunction> functions = Arrays.asList(new AddNodeActionFunction());
 * BpmnAgent funcAgent = BpmnAgentFactory.getInstance().createWithFunctions(functions);
 * }</pre>
 * <br/>
 *
 * <h2>内置组件说明</h2>
 * <ul>
 *   <li>单例模式：SessionManager和LLMClientFactory全局共享</li>
 * </ul>
 */
public class BpmnAgentFactory {

    /** 日志记录器 */
    private static final Log logger = LogFactory.getLog(BpmnAgentFactory.class);

    /** 默认系统提示词资源路径 */
    private static final String WORKFLOW_MODELING_SKILL_RESOURCE = "aimodeling/workflow-modeling-skill.md";

    /** 图片解析流程图提示词资源路径 */
    private static final String PHOTO_TO_FLOW_RESOURCE = "aimodeling/workflow_phototoflow.md";

    /**
     * Volatile so that the double-checked locking in getInstance cannot publish a reference to a
     * factory whose constructor has not finished.
     */
    private static volatile BpmnAgentFactory instance;

    /**
     * Shared by every agent this factory creates, including creator agents, so all of them use the
     * same initialized client set.
     */
    private final LLMClientFactory llmClientFactory;
    /**
     * One session store for all BpmnAgents; getSessionManager exposes this same object, so callers
     * see the sessions agents create.
     */
    private final SessionManager sessionManager;
    private final BpmnAgentConfig agentConfig;
    /**
     * Built once as a fixed-size Arrays.asList list; add or remove on it throws
     * UnsupportedOperationException. The same function objects are wrapped by every registry made
     * in create() and create(String).
     */
    private final List<AbstractFunction> defaultFunctions;

    /** 缓存的默认系统提示词 */
    private volatile String cachedSystemPrompt;

    /** 缓存的图片解析流程图提示词 */
    private volatile String cachedPhotoToFlowPrompt;

    /**
     * Runs only once, inside getInstance's lock. If any client constructor or init() throws, the
     * exception leaves getInstance, instance stays null, and the next call tries the whole
     * construction again.
     */
    private BpmnAgentFactory() {
        LLMConfig llmConfig = new LLMConfig();
        this.agentConfig = new BpmnAgentConfig();

        // Each client gets init() right after construction, so all four are initialized before
        // they are handed to the LLMClientFactory.
        OllamaClient ollamaClient = new OllamaClient(llmConfig);
        ollamaClient.init();
        GLMClient glmClient = new GLMClient(llmConfig);
        glmClient.init();
        GLM46VClient glm46vClient = new GLM46VClient(llmConfig);
        glm46vClient.init();
        DeepSeekClient deepSeekClient = new DeepSeekClient(llmConfig);
        deepSeekClient.init();

        this.llmClientFactory = new LLMClientFactory(llmConfig,
                Arrays.asList(new LLMClient[]{ollamaClient, glmClient, glm46vClient, deepSeekClient}));

        this.sessionManager = new SessionManager();

        // ExtractFlowInfoFunction is not in this list; it appears only in the registries built for
        // creator agents.
        this.defaultFunctions = Arrays.asList(
                new AddNodeActionFunction(),
                new UpdateNodeActionFunction(),
                new DeleteNodeActionFunction(),
                new UpdateSequenceActionFunction(),
                new UpdateProcessActionFunction(),
                new RequestUserFunction(),
                new QueryNodesPropFunction(),
                new DoOperateActionFunction(),
                new CreateFlowFunction(),
                new SetParticipantFunction(),
                new SetDecisionOptionsFunction(),
                new SetCirculateFunction(),
                new SetAutoCoordinateFunction(),
                new SetMessageNotificationFunction(),
                new SetExpireControlFunction(),
                new SetAuditPointFunction(),
                new SetTaskSubjectFunction(),
                new SetPageParameterFunction(),
                new SetPcBillAttrConfigFunction(),
                new SetMobileBillAttrConfigFunction(),
                new SetSubmitValidationFunction(),
                new SetRejectValidationFunction(),
                new SetSensitiveFieldFunction(),
                new SetDisplayInfoFunction(),
                new SetSkipConditionFunction(),
                new SetAutoAuditConditionFunction(),
                new SetBatchApproveConditionFunction(),
                new SetBatchRejectConditionFunction(),
                new SetExecutionListenerFunction(),
                new SetTaskListenerFunction(),
                new SetFlowRecordFormatterFunction(),
                new SyncNodePropertiesFunction(),
                new QueryNodePropertyListFunction(),
                new QueryPromptActionFunction(),
                new SearchBaseDataFunction()
        );
    }

    /**
     * 获取单例实例
     *
     * @return 工厂实例
     */
    public static BpmnAgentFactory getInstance() {
        // Unlocked fast path: once the instance exists, callers never take the class lock.
        if (instance == null) {
            synchronized (BpmnAgentFactory.class) {
                // Rechecked under the lock because two threads can both see null above; without it
                // each would build a factory and initialize the clients twice.
                if (instance == null) {
                    instance = new BpmnAgentFactory();
                }
            }
        }
        return instance;
    }

    /**
     * 创建BpmnAgent实例（使用内置组件和默认配置）
     *
     * @return BpmnAgent实例
     */
    public BpmnAgent create() {
        // The first call here may trigger the resource read behind getDefaultSystemPrompt; later
        // calls reuse the cached text.
        return new BpmnAgent(
                this.sessionManager,
                this.llmClientFactory,
                new FunctionRegistry(this.defaultFunctions),
                this.agentConfig,
                getDefaultSystemPrompt()
        );
    }

    /**
     * 创建BpmnAgent实例（使用内置组件，自定义系统提示词）
     *
     * @param systemPrompt 系统提示词
     * @return BpmnAgent实例
     */
    public BpmnAgent create(String systemPrompt) {
        // The prompt is passed through unchecked; this overload still uses the default function
        // list.
        return new BpmnAgent(
                this.sessionManager,
                this.llmClientFactory,
                new FunctionRegistry(this.defaultFunctions),
                this.agentConfig,
                systemPrompt
        );
    }

    /**
     * 创建BpmnAgent实例（使用内置组件，自定义函数列表）
     *
     * @param systemPrompt 系统提示词
     * @param functions    自定义函数列表
     * @return BpmnAgent实例
     */
    public BpmnAgent create(String systemPrompt, List<AbstractFunction> functions) {
        // Only the given functions are registered; the defaults are not merged in.
        return new BpmnAgent(
                this.sessionManager,
                this.llmClientFactory,
                new FunctionRegistry(functions),
                this.agentConfig,
                systemPrompt
        );
    }

    /**
     * 创建使用自定义函数的BpmnAgent实例
     *
     * @param functions 自定义函数列表
     * @return BpmnAgent实例
     */
    public BpmnAgent createWithFunctions(List<AbstractFunction> functions) {
        // Same as create(String, List) but with the cached default prompt.
        return new BpmnAgent(
                this.sessionManager,
                this.llmClientFactory,
                new FunctionRegistry(functions),
                this.agentConfig,
                getDefaultSystemPrompt()
        );
    }

    /**
     * 获取内置的SessionManager实例
     *
     * @return SessionManager实例
     */
    public SessionManager getSessionManager() {
        return this.sessionManager;
    }

    /**
     * 获取内置的LLMClientFactory实例
     *
     * @return LLMClientFactory实例
     */
    public LLMClientFactory getLlmClientFactory() {
        return this.llmClientFactory;
    }

    /**
     * 创建BpmnCreatorAgent实例
     *
     * @return BpmnCreatorAgent实例
     */
    public BpmnCreatorAgent createCreatorAgent() {
        // A new ExtractFlowInfoFunction is made per call inside an immutable single-element list.
        // The prompt comes from BpmnCreatorAgent itself, not from this factory's cache, and no
        // SessionManager or agent config is passed.
        List<AbstractFunction> creatorFunctions = Collections.singletonList(
                new ExtractFlowInfoFunction()
        );
        return new BpmnCreatorAgent(
                this.llmClientFactory,
                new FunctionRegistry(creatorFunctions),
                BpmnCreatorAgent.getDefaultSystemPrompt()
        );
    }

    /**
     * 创建BpmnCreatorAgent实例（自定义系统提示词）
     *
     * @param systemPrompt 系统提示词
     * @return BpmnCreatorAgent实例
     */
    public BpmnCreatorAgent createCreatorAgent(String systemPrompt) {
        // Same registry as createCreatorAgent(), with the caller's prompt used in place of the
        // creator agent's default.
        List<AbstractFunction> creatorFunctions = Collections.singletonList(
                new ExtractFlowInfoFunction()
        );
        return new BpmnCreatorAgent(
                this.llmClientFactory,
                new FunctionRegistry(creatorFunctions),
                systemPrompt
        );
    }

    /**
     * 获取默认系统提示词
     *
     * @return 系统提示词字符串
     */
    public String getDefaultSystemPrompt() {
        // Double-checked on the volatile field; synchronized(this) is the same lock
        // getPhotoToFlowPrompt uses, so the two prompt loads never run at the same time.
        // loadResource never returns null, so even a fallback prompt is cached and the file is not
        // read again.
        if (this.cachedSystemPrompt == null) {
            synchronized (this) {
                if (this.cachedSystemPrompt == null) {
                    this.cachedSystemPrompt = loadWorkflowModelingSkill();
                }
            }
        }
        return this.cachedSystemPrompt;
    }

    /**
     * 从资源文件加载Workflow Modeling Skill文档
     *
     * @return 文档内容字符串
     */
    private String loadWorkflowModelingSkill() {
        return loadResource(WORKFLOW_MODELING_SKILL_RESOURCE);
    }

    /**
     * 获取图片解析流程图提示词
     *
     * @return 图片解析提示词字符串
     */
    public String getPhotoToFlowPrompt() {
        if (this.cachedPhotoToFlowPrompt == null) {
            synchronized (this) {
                if (this.cachedPhotoToFlowPrompt == null) {
                    // Same caching rule as the default prompt: the first result, file text or
                    // fallback, is kept for the life of the process.
                    this.cachedPhotoToFlowPrompt = loadResource(PHOTO_TO_FLOW_RESOURCE);
                }
            }
        }
        return this.cachedPhotoToFlowPrompt;
    }

    /**
     * 从资源文件加载文档，找不到或读取失败时返回默认提示词
     *
     * @param resourcePath 资源路径
     * @return 文档内容字符串
     */
    private String loadResource(String resourcePath) {
        // The thread's context class loader is tried first and may be null, which the check
        // handles; the class's own loader is used when it yields no stream.
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        InputStream inputStream = classLoader != null ? classLoader.getResourceAsStream(resourcePath) : null;
        if (inputStream == null) {
            inputStream = BpmnAgentFactory.class.getClassLoader().getResourceAsStream(resourcePath);
        }
        if (inputStream == null) {
            // The {} placeholder is filled with resourcePath by the logger; the method then
            // returns the fallback prompt rather than failing.
            logger.warn(ResManager.loadKDString("未找到资源: {}", "BpmnAgentFactory_2", "bos-wf-formplugin", new Object[0]), resourcePath);
            return ResManager.loadKDString("你是一个Bpmn的流程专家，帮我分析Bpmn的问题。", "BpmnAgentFactory_1", "bos-wf-formplugin", new Object[0]);
        }
        // try-with-resources closes the stream whether readUtf8 returns or throws.
        try (InputStream is = inputStream) {
            return readUtf8(is);
        } catch (IOException ex) {
            // Here the path is put into the message with String.format and %s, and the exception
            // is logged with it before the same fallback prompt is returned.
            logger.error(String.format(ResManager.loadKDString("读取资源失败: %s", "BpmnAgentFactory_3", "bos-wf-formplugin", new Object[0]), resourcePath), ex);
            return ResManager.loadKDString("你是一个Bpmn的流程专家，帮我分析Bpmn的问题。", "BpmnAgentFactory_1", "bos-wf-formplugin", new Object[0]);
        }
    }

    /**
     * 读取UTF-8文本内容
     *
     * @param inputStream 输入流
     * @return 文本内容
     * @throws IOException IO异常
     */
    private String readUtf8(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks until read returns -1; a 10000-byte file takes chunks of 4096,
        // 4096 and 1808 bytes.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        // Decoding happens once on all bytes, so a three-byte UTF-8 character split across two
        // chunks is still decoded correctly.
        return new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
    }
}
