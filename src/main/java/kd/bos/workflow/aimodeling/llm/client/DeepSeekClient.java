/*
 * Supplies the DeepSeek endpoint, model and key to the shared HTTP client logic, and adds
 * reasoning_effort to requests on top of the inherited thinking field.
 */
package kd.bos.workflow.aimodeling.llm.client;

import com.fasterxml.jackson.databind.node.ObjectNode;

import kd.bos.workflow.aimodeling.config.LLMConfig;
import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.engine.WfConfigurationUtil;

/**
 * DeepSeek LLM client using HTTP API.
 * API Key is read from configuration center (aimodeling.deepseek.api.key).
 */
public class DeepSeekClient extends AbstractHttpLLMClient {

    private static final String API_KEY_CONFIG_KEY = "aimodeling.deepseek.api.key";

    public DeepSeekClient(LLMConfig llmConfig) {
        super(llmConfig);
    }

    @Override
    public String getProvider() {
        return "deepseek";
    }

    @Override
    protected String getBaseUrl() {
        return this.llmConfig.getDeepSeekConfig().getBaseUrl();
    }

    @Override
    protected String getModel() {
        return this.llmConfig.getDeepSeekConfig().getModel();
    }

    @Override
    protected String getApiKey() {
        // The key is read from the configuration center on every request and trimmed; an unset key
        // gives null.
        Object value = WfConfigurationUtil.getConfigCenterVal(API_KEY_CONFIG_KEY);
        return value != null ? value.toString().trim() : null;
    }

    @Override
    protected void onBeforeSend(ObjectNode requestBody, LLMRequest request) {
        // super runs first so the thinking field stays; reasoning_effort is then written only when
        // it is non-empty.
        super.onBeforeSend(requestBody, request);
        if (request.getReasoningEffort() != null && !request.getReasoningEffort().isEmpty()) {
            requestBody.put("reasoning_effort", request.getReasoningEffort());
        }
    }
}
