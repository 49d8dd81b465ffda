/*
 * Holds connection settings for three chat-model providers: a default provider name plus one
 * nested config each for Ollama, GLM and DeepSeek, each with a fixed base URL, model and timeout.
 * Every nested getBaseUrl passes its stored URL through toLocal, so setting one system property
 * redirects all providers to one server without touching the stored values.
 */
package kd.bos.workflow.aimodeling.config;

/**
 * 大语言模型配置
 *
 *
 */
public class LLMConfig {

    /**
     * 默认提供商
     */
    private String defaultProvider = "glm";

    /**
     * Ollama配置
     */
    private OllamaConfig ollama = new OllamaConfig();

    /**
     * GLM配置
     */
    private GLMConfig glmConfig = new GLMConfig();

    /**
     * DeepSeek配置
     */
    private DeepSeekConfig deepSeekConfig = new DeepSeekConfig();

    /**
     * System property naming a local server (scheme, host and port, e.g. http://127.0.0.1:8090)
     * that every provider URL is pointed at, keeping its path. Absent: the URLs stay as written.
     */
    public static final String LOCAL_BASE_URL_PROPERTY = "aimodeling.llm.localBaseUrl";

    public static String toLocal(String url) {
        String local = System.getProperty(LOCAL_BASE_URL_PROPERTY);
        if (local == null || local.trim().isEmpty()) {
            return url;
        }
        // URI.create throws IllegalArgumentException for a malformed url; a null path, as for an
        // opaque URI, adds nothing.
        String path = java.net.URI.create(url).getRawPath();
        return local.trim().replaceAll("/+$", "") + (path == null ? "" : path);
    }

    public String getDefaultProvider() {
        return defaultProvider;
    }

    /**
     * No setters: fields keep their defaults, and getBaseUrl returns the possibly rewritten URL,
     * not the stored one.
     */
    public static class OllamaConfig {
        private String baseUrl = "http://localhost:11434";
        private String model = "qwen3.5:9b";
        private int timeout = 120000;

        public String getModel() {
            return model;
        }

        public int getTimeout() {
            return timeout;
        }

        public String getBaseUrl() {
            return toLocal(baseUrl);
        }
    }

    public static class GLMConfig {
        private String baseUrl = "https://open.bigmodel.cn/api/paas/v4/chat/completions";
        private String model = "glm-4.5-air";
        private int timeout = 120000;

        public String getModel() {
            return model;
        }

        public int getTimeout() {
            return timeout;
        }

        public String getBaseUrl() {
            return toLocal(baseUrl);
        }
    }

    public static class DeepSeekConfig {
        private String baseUrl = "https://api.deepseek.com/chat/completions";
        private String model = "deepseek-v4-pro";
        private int timeout = 120000;

        public String getModel() {
            return model;
        }

        public int getTimeout() {
            return timeout;
        }

        public String getBaseUrl() {
            return toLocal(baseUrl);
        }
    }

    public OllamaConfig getOllama() {
        return ollama;
    }

    public void setOllama(OllamaConfig ollama) {
        this.ollama = ollama;
    }

    public GLMConfig getGlmConfig() {
        return glmConfig;
    }

    public void setGlmConfig(GLMConfig glmConfig) {
        this.glmConfig = glmConfig;
    }

    public DeepSeekConfig getDeepSeekConfig() {
        return deepSeekConfig;
    }

    public void setDeepSeekConfig(DeepSeekConfig deepSeekConfig) {
        this.deepSeekConfig = deepSeekConfig;
    }
}
