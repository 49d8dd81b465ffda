package kd.bos.workflow.aimodeling.agent;

import java.util.List;
import java.util.Map;

import kd.bos.workflow.aimodeling.plan.ExecutionPlan;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * 流程图智能体响应类
 * <p>
 * 封装智能体返回的响应结果。
 * <br/>
 *
 * <h2>使用示例</h2>
 * <pre>{@code
 * AgentResponse response = AgentResponse.builder()
 *     .setSuccess(true)
 *     .setMessage("流程图创建成功")
 *     .setSessionId("session_123")
 *     .setFinishReason("stop")
 *     .build();
 * }</pre>
 * <br/>
 *
 * <h2>响应字段</h2>
 * <ul>
 *   <li>success - 请求是否成功</li>
 *   <li>message - AI回复消息</li>
 *   <li>sessionId - 会话ID</li>
 *   <li>finishReason - 完成原因</li>
 *   <li>nodes - 节点列表</li>
 *   <li>data - 额外数据</li>
 *   <li>bpmnModel - BPMN模型</li>
 *   <li>refreshCtr - 是否需要刷新画布</li>
 * </ul>
 */
public class AgentResponse {

    /** 请求是否成功 */
    private boolean success;

    /** AI回复消息 */
    private String message;

    /** 会话ID */
    private String sessionId;

    /** 完成原因 */
    private String finishReason;

    /** 节点列表 */
    private List<Map<String, Object>> nodes;

    /** 额外数据 */
    private Map<String, Object> data;

    /** BPMN模型 */
    private BpmnModel bpmnModel;

    /** 是否需要刷新画布 */
    private boolean refreshCtr;

    /** ReAct循环次数 */
    private int reactCycles;

    /** 执行计划 */
    private ExecutionPlan plan;

    /** 当前步骤ID */
    private String currentStepId;

    /** 计划状态 */
    private String planStatus;

    /**
     * 默认构造函数
     */
    public AgentResponse() {
    }

    /**
     * 全参构造函数
     *
     * @param success      是否成功
     * @param message      AI回复消息
     * @param sessionId    会话ID
     * @param finishReason 完成原因
     * @param nodes        节点列表
     * @param data         额外数据
     * @param bpmnModel    BPMN模型
     * @param refreshCtr   是否需要刷新画布
     */
    public AgentResponse(boolean success, String message, String sessionId,
                     String finishReason, List<Map<String, Object>> nodes,
                     Map<String, Object> data, BpmnModel bpmnModel, boolean refreshCtr) {
        // Sets only the eight listed fields. reactCycles stays 0 and plan, currentStepId and
        // planStatus stay null, so use the builder when plan data must be returned.
        this.success = success;
        this.message = message;
        this.sessionId = sessionId;
        this.finishReason = finishReason;
        this.nodes = nodes;
        this.data = data;
        this.bpmnModel = bpmnModel;
        this.refreshCtr = refreshCtr;
    }

    // ==================== Getter/Setter ====================

    /**
     * 获取是否成功
     *
     * @return true表示成功
     */
    public boolean isSuccess() {
        // false both for a real failure and for a response whose success flag was never set.
        return success;
    }

    /**
     * 设置是否成功
     *
     * @param success 是否成功
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * 获取AI回复消息
     *
     * @return AI回复消息
     */
    public String getMessage() {
        return message;
    }

    /**
     * 设置AI回复消息
     *
     * @param message AI回复消息
     */
    public void setMessage(String message) {
        this.message = message;
    }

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
        this.sessionId = sessionId;
    }

    /**
     * 获取完成原因
     *
     * @return 完成原因
     */
    public String getFinishReason() {
        return finishReason;
    }

    /**
     * 设置完成原因
     *
     * @param finishReason 完成原因
     */
    public void setFinishReason(String finishReason) {
        this.finishReason = finishReason;
    }

    /**
     * 获取节点列表
     *
     * @return 节点列表
     */
    public List<Map<String, Object>> getNodes() {
        return nodes;
    }

    /**
     * 设置节点列表
     *
     * @param nodes 节点列表
     */
    public void setNodes(List<Map<String, Object>> nodes) {
        // The list and its maps are stored by reference, so changes the caller makes afterwards
        // show through this response.
        this.nodes = nodes;
    }

    /**
     * 获取额外数据
     *
     * @return 额外数据
     */
    public Map<String, Object> getData() {
        return data;
    }

    /**
     * 设置额外数据
     *
     * @param data 额外数据
     */
    public void setData(Map<String, Object> data) {
        // Stored by reference like nodes; a null map is accepted.
        this.data = data;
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
        // The model is shared with whatever object supplied it; no copy is made.
        this.bpmnModel = bpmnModel;
    }

    /**
     * 获取是否需要刷新画布
     *
     * @return true表示需要刷新
     */
    public boolean isRefreshCtr() {
        return refreshCtr;
    }

    /**
     * 设置是否需要刷新画布
     *
     * @param refreshCtr 是否需要刷新
     */
    public void setRefreshCtr(boolean refreshCtr) {
        this.refreshCtr = refreshCtr;
    }

    /**
     * 获取ReAct循环次数
     *
     * @return ReAct循环次数
     */
    public int getReactCycles() {
        return reactCycles;
    }

    /**
     * 设置ReAct循环次数
     *
     * @param reactCycles ReAct循环次数
     */
    public void setReactCycles(int reactCycles) {
        // No range check; any int, including a negative one, is stored as given.
        this.reactCycles = reactCycles;
    }

    /**
     * 获取执行计划
     *
     * @return 执行计划
     */
    public ExecutionPlan getPlan() {
        return plan;
    }

    /**
     * 设置执行计划
     *
     * @param plan 执行计划
     */
    public void setPlan(ExecutionPlan plan) {
        // The plan object is kept by reference, not copied.
        this.plan = plan;
    }

    /**
     * 获取当前步骤ID
     *
     * @return 当前步骤ID
     */
    public String getCurrentStepId() {
        return currentStepId;
    }

    /**
     * 设置当前步骤ID
     *
     * @param currentStepId 当前步骤ID
     */
    public void setCurrentStepId(String currentStepId) {
        this.currentStepId = currentStepId;
    }

    /**
     * 获取计划状态
     *
     * @return 计划状态
     */
    public String getPlanStatus() {
        return planStatus;
    }

    /**
     * 设置计划状态
     *
     * @param planStatus 计划状态
     */
    public void setPlanStatus(String planStatus) {
        // A free-form string; nothing here checks it against plan or currentStepId.
        this.planStatus = planStatus;
    }

    // ==================== Builder ====================

    /**
     * 构建器，用于链式构造响应对象
     *
     * @return 构建器
     */
    public static Builder builder() {
        // A new builder per call, so state never carries over between responses.
        return new Builder();
    }

    /**
     * 响应构建器
     */
    public static class Builder {
        /** 请求是否成功 */
        private boolean success;
        /** AI回复消息 */
        private String message;
        /** 会话ID */
        private String sessionId;
        /** 完成原因 */
        private String finishReason;
        /** 节点列表 */
        private List<Map<String, Object>> nodes;
        /** 额外数据 */
        private Map<String, Object> data;
        /** BPMN模型 */
        private BpmnModel bpmnModel;
        /** 是否需要刷新画布 */
        private boolean refreshCtr;
        /** ReAct循环次数 */
        private int reactCycles;
        /** 执行计划 */
        private ExecutionPlan plan;
        /** 当前步骤ID */
        private String currentStepId;
        /** 计划状态 */
        private String planStatus;

        /**
         * Defaults to false, so a response built without this call reports failure.
         */
        public Builder setSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setFinishReason(String finishReason) {
            this.finishReason = finishReason;
            return this;
        }

        public Builder setNodes(List<Map<String, Object>> nodes) {
            this.nodes = nodes;
            return this;
        }

        public Builder setData(Map<String, Object> data) {
            this.data = data;
            return this;
        }

        public Builder setBpmnModel(BpmnModel bpmnModel) {
            this.bpmnModel = bpmnModel;
            return this;
        }

        /**
         * refreshCtr also defaults to false, so the canvas refresh flag must be set explicitly.
         */
        public Builder setRefreshCtr(boolean refreshCtr) {
            this.refreshCtr = refreshCtr;
            return this;
        }

        public Builder setReactCycles(int reactCycles) {
            this.reactCycles = reactCycles;
            return this;
        }

        /**
         * Builder setters do no validation and return this for chaining. Values reach the response
         * only when build() is called.
         */
        public Builder setPlan(ExecutionPlan plan) {
            this.plan = plan;
            return this;
        }

        public Builder setCurrentStepId(String currentStepId) {
            this.currentStepId = currentStepId;
            return this;
        }

        public Builder setPlanStatus(String planStatus) {
            this.planStatus = planStatus;
            return this;
        }

        /**
         * 构建响应对象
         *
         * @return AgentResponse实例
         */
        public AgentResponse build() {
            // Unlike the full constructor, this copies all twelve fields. If setSuccess(true) was
            // never called on the builder, the response has success false, and reactCycles
            // defaults to 0.
            AgentResponse response = new AgentResponse();
            response.setSuccess(this.success);
            response.setMessage(this.message);
            response.setSessionId(this.sessionId);
            response.setFinishReason(this.finishReason);
            response.setNodes(this.nodes);
            response.setData(this.data);
            response.setBpmnModel(this.bpmnModel);
            response.setRefreshCtr(this.refreshCtr);
            response.setReactCycles(this.reactCycles);
            response.setPlan(this.plan);
            response.setCurrentStepId(this.currentStepId);
            response.setPlanStatus(this.planStatus);
            return response;
        }
    }
}
