/*
 * Fits the shared HTTP LLM client to the glm provider. The base URL and model come from the glm
 * section of LLMConfig, and the API key comes from the configuration center.
 */
package kd.bos.workflow.aimodeling.llm.client;

import kd.bos.workflow.aimodeling.config.LLMConfig;
import kd.bos.workflow.engine.WfConfigurationUtil;

/**
 * GLM LLM client using HTTP API.
 * API Key is read from configuration center (aimodeling.glm.api.key).
 */
public class GLMClient extends AbstractHttpLLMClient {

    private static final String API_KEY_CONFIG_KEY = "aimodeling.glm.api.key";

    public GLMClient(LLMConfig llmConfig) {
        super(llmConfig);
    }

    @Override
    public String getProvider() {
        return "glm";
    }

    @Override
    protected String getBaseUrl() {
        return this.llmConfig.getGlmConfig().getBaseUrl();
    }

    @Override
    protected String getModel() {
        return this.llmConfig.getGlmConfig().getModel();
    }

    @Override
    protected String getApiKey() {
        // Read again on every call, so a changed configuration value applies without building a
        // new client. Surrounding whitespace is trimmed, and a missing value gives null.
        Object value = WfConfigurationUtil.getConfigCenterVal(API_KEY_CONFIG_KEY);
        return value != null ? value.toString().trim() : null;
    }
}
