/*
 * Chooses a model client by provider name from the clients passed in, falling back to the
 * configured default provider when the name is unknown.
 */
package kd.bos.workflow.aimodeling.llm.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.workflow.aimodeling.config.LLMConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LLMClientFactory {

    private static final Logger log = LoggerFactory.getLogger(LLMClientFactory.class);

    private final LLMConfig llmConfig;
    private final Map<String, LLMClient> clientMap;

    public LLMClientFactory(LLMConfig llmConfig, List<LLMClient> clients) {
        this.llmConfig = llmConfig;
        // Collectors.toMap throws IllegalStateException when two clients report the same provider,
        // so provider names must be unique.
        this.clientMap = clients.stream()
                .collect(Collectors.toMap(LLMClient::getProvider, Function.identity()));
    }

    public LLMClient getDefaultClient() {
        return getClient(llmConfig.getDefaultProvider());
    }

    public LLMClient getClient(String provider) {
        // An unknown provider, including null, falls back to the default provider's client; an
        // exception is thrown only when that is missing as well.
        LLMClient client = clientMap.get(provider);
        if (client == null) {
            log.warn("LLM client not found for provider: {}, using default: {}",
                    provider, llmConfig.getDefaultProvider());
            client = clientMap.get(llmConfig.getDefaultProvider());
        }
        if (client == null) {
            throw new IllegalStateException("No LLM client available for provider: " + provider);
        }
        return client;
    }

    public List<String> getAvailableProviders() {
        // Returns a new list, so changing it does not affect the factory's map.
        return new ArrayList<>(clientMap.keySet());
    }
}
