/*
 * Mutable settings bean for the agent, holding plain fields with defaults that each getter returns
 * and each setter overwrites. With no change made, a caller sees 15 iterations, an empty system
 * prompt, lazy tool loading enabled with a threshold of 4, and plan execution disabled.
 */
package kd.bos.workflow.aimodeling.config;

/**
 * BPMN Agent配置
 *
 *
 */
public class BpmnAgentConfig {

    /**
     * 最大迭代次数
     */
    private int maxIterations = 15;

    /**
     * 系统提示词
     */
    private String systemPrompt = "";

    /**
     * 是否启用延迟加载
     */
    private boolean enableLazyToolLoading = true;

    /**
     * 启用延迟加载的函数数量阈值
     */
    private int minFunctionCountForLazyLoad = 4;

    /**
     * 是否启用两阶段执行（任务规划）
     */
    private boolean enablePlanExecution = false;

    public int getMaxIterations() {
        return maxIterations;
    }

    /**
     * No range check: zero or a negative count is stored as given.
     */
    public void setMaxIterations(int maxIterations) {
        this.maxIterations = maxIterations;
    }

    public String getSystemPrompt() {
        return systemPrompt;
    }

    /**
     * A null argument is stored as is, replacing the empty-string default.
     */
    public void setSystemPrompt(String systemPrompt) {
        this.systemPrompt = systemPrompt;
    }

    public boolean isEnableLazyToolLoading() {
        return enableLazyToolLoading;
    }

    public void setEnableLazyToolLoading(boolean enableLazyToolLoading) {
        this.enableLazyToolLoading = enableLazyToolLoading;
    }

    public int getMinFunctionCountForLazyLoad() {
        return minFunctionCountForLazyLoad;
    }

    /**
     * Like the iteration count, any int is accepted without checks.
     */
    public void setMinFunctionCountForLazyLoad(int minFunctionCountForLazyLoad) {
        this.minFunctionCountForLazyLoad = minFunctionCountForLazyLoad;
    }

    public boolean isEnablePlanExecution() {
        return enablePlanExecution;
    }

    public void setEnablePlanExecution(boolean enablePlanExecution) {
        this.enablePlanExecution = enablePlanExecution;
    }
}
