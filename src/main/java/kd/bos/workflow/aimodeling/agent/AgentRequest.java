package kd.bos.workflow.aimodeling.agent;

import java.util.List;

import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 流程图智能体请求类
 * <p>
 * 封装智能体处理所需的请求参数。
 * <br/>
 *
 * <h2>使用示例</h2>
 * <pre>{@code
 * AgentRequest request = AgentRequest.builder()
 *     .setSessionId("session_123")
 *     .setUserMessage("帮我创建一个请假流程图")
 *     .setModelProvider("qwen3.5:latest")
 *     .setFlowContext("{\"processId\":\"proc_001\"}")
 *     .build();
 * }</pre>
 * <br/>
 *
 * <h2>请求参数</h2>
 * <ul>
 *   <li>sessionId - 会话ID</li>
 *   <li>userMessage - 用户消息内容</li>
 *   <li>modelProvider - 模型提供者</li>
 *   <li>model - 模型版本</li>
 *   <li>flowContext - 前端传入的完整流程图XML</li>
 *   <li>bpmnModel - Java侧构造的BPMN模型</li>
 *   <li>thinking - Thinking配置</li>
 * </ul>
 */
public class AgentRequest {

    /** 会话ID */
    private String sessionId;

    /** 用户消息内容 */
    private String userMessage;

    /** 模型提供者 */
    private String modelProvider;

    /** 模型版本 */
    private String model;

    /** 前端传入的完整流程图XML */
    private String flowContext;

    /** Java侧构造的BPMN模型 */
    private BpmnModel bpmnModel;

    /** 原生消息内容部件列表 */
    private List<LLMRequest.ContentPart> userContentParts;

    /** Thinking配置 */
    private LLMRequest.Thinking thinking;

    /**
     * 默认构造函数
     */
    public AgentRequest() {
    }

    /**
     * 便捷构造函数
     *
     * @param sessionId     会话ID
     * @param userMessage   用户消息
     * @param modelProvider 模型提供者
     */
    public AgentRequest(String sessionId, String userMessage, String modelProvider) {
        // Only the three core fields are set here. model, flowContext, bpmnModel, userContentParts
        // and thinking stay null until their setters are called, so readers of this request must
        // handle null for each.
        this.sessionId = sessionId;
        this.userMessage = userMessage;
        this.modelProvider = modelProvider;
    }

    // ==================== Getter/Setter ====================

    /**
     * 获取会话ID
     *
     * @return 会话ID
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * 设置会话ID
     *
     * @param sessionId 会话ID
     */
    public void setSessionId(String sessionId) {
        // Setters do no validation; null and empty values are stored as given.
        this.sessionId = sessionId;
    }

    /**
     * 获取用户消息
     *
     * @return 用户消息内容
     */
    public String getUserMessage() {
        return userMessage;
    }

    /**
     * 设置用户消息
     *
     * @param userMessage 用户消息内容
     */
    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    /**
     * 获取模型提供者
     *
     * @return 模型提供者
     */
    public String getModelProvider() {
        return modelProvider;
    }

    /**
     * 设置模型提供者
     *
     * @param modelProvider 模型提供者
     */
    public void setModelProvider(String modelProvider) {
        this.modelProvider = modelProvider;
    }

    /**
     * 获取模型版本
     *
     * @return 模型版本
     */
    public String getModel() {
        return model;
    }

    /**
     * 设置模型版本
     *
     * @param model 模型版本
     */
    public void setModel(String model) {
        // model is kept separately from modelProvider; nothing here derives one from the other.
        this.model = model;
    }

    /**
     * 获取流程图XML
     *
     * @return 流程图XML
     */
    public String getFlowContext() {
        return flowContext;
    }

    /**
     * 设置流程图XML
     *
     * @param flowContext 流程图XML
     */
    public void setFlowContext(String flowContext) {
        // Nothing here ties this XML to bpmnModel. The two are set independently and can disagree.
        this.flowContext = flowContext;
    }

    /**
     * 获取BPMN模型
     *
     * @return BPMN模型
     */
    public BpmnModel getBpmnModel() {
        return bpmnModel;
    }

    /**
     * 设置BPMN模型
     *
     * @param bpmnModel BPMN模型
     */
    public void setBpmnModel(BpmnModel bpmnModel) {
        this.bpmnModel = bpmnModel;
    }

    /**
     * 获取原生消息内容部件列表
     *
     * @return 内容部件列表
     */
    public List<LLMRequest.ContentPart> getUserContentParts() {
        return userContentParts;
    }

    /**
     * 设置原生消息内容部件列表
     *
     * @param userContentParts 内容部件列表
     */
    public void setUserContentParts(List<LLMRequest.ContentPart> userContentParts) {
        // The list is kept by reference, not copied, so later changes the caller makes to it show
        // through this request and through any other request built from the same list.
        this.userContentParts = userContentParts;
    }

    /**
     * 获取Thinking配置
     *
     * @return Thinking配置
     */
    public LLMRequest.Thinking getThinking() {
        return thinking;
    }

    /**
     * 设置Thinking配置
     *
     * @param thinking Thinking配置
     */
    public void setThinking(LLMRequest.Thinking thinking) {
        this.thinking = thinking;
    }

    // ==================== Builder ====================

    /**
     * 构建器，用于链式构造请求对象
     *
     * @return 构建器
     */
    public static Builder builder() {
        // Returns a fresh builder on every call, so no state is carried between requests.
        return new Builder();
    }

    /**
     * 请求构建器
     */
    public static class Builder {
        /** 会话ID */
        private String sessionId;
        /** 用户消息内容 */
        private String userMessage;
        /** 模型提供者 */
        private String modelProvider;
        /** 模型版本 */
        private String model;
        /** 前端传入的完整流程图XML */
        private String flowContext;
        /** Java侧构造的BPMN模型 */
        private BpmnModel bpmnModel;
        /** 原生消息内容部件列表 */
        private List<LLMRequest.ContentPart> userContentParts;
        /** Thinking配置 */
        private LLMRequest.Thinking thinking;

        /**
         * Builder setters accept null and do no validation. Each returns this, so calls can be
         * chained in any order.
         */
        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setUserMessage(String userMessage) {
            this.userMessage = userMessage;
            return this;
        }

        public Builder setModelProvider(String modelProvider) {
            this.modelProvider = modelProvider;
            return this;
        }

        public Builder setModel(String model) {
            this.model = model;
            return this;
        }

        public Builder setFlowContext(String flowContext) {
            this.flowContext = flowContext;
            return this;
        }

        public Builder setBpmnModel(BpmnModel bpmnModel) {
            this.bpmnModel = bpmnModel;
            return this;
        }

        public Builder setUserContentParts(List<LLMRequest.ContentPart> userContentParts) {
            this.userContentParts = userContentParts;
            return this;
        }

        public Builder setThinking(LLMRequest.Thinking thinking) {
            this.thinking = thinking;
            return this;
        }

        /**
         * 构建请求对象
         *
         * @return AgentRequest实例
         */
        public AgentRequest build() {
            // Each call makes a new request from the builder's current values, so one builder can
            // produce several requests. The list, BpmnModel and Thinking objects are shared
            // between those requests, not copied.
            AgentRequest request = new AgentRequest();
            request.setSessionId(this.sessionId);
            request.setUserMessage(this.userMessage);
            request.setModelProvider(this.modelProvider);
            request.setModel(this.model);
            request.setFlowContext(this.flowContext);
            request.setBpmnModel(this.bpmnModel);
            request.setUserContentParts(this.userContentParts);
            request.setThinking(this.thinking);
            return request;
        }
    }
}
