/*
 * Defines the chat contract that every model client implements: a provider name, plain and
 * tool-enabled chat, and a streaming variant whose default implementation falls back to one
 * non-streaming call.
 */
package kd.bos.workflow.aimodeling.llm.client;

import java.util.List;
import java.util.function.Consumer;

import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.aimodeling.llm.model.LLMResponse;

public interface LLMClient {

    String getProvider();

    LLMResponse chat(LLMRequest request);

    LLMResponse chatWithTools(LLMRequest request, List<LLMRequest.ToolDefinition> tools);

    boolean supportsFunctionCalling();

    /**
     * 与 chatWithTools 行为一致，但如果传入 chunkHandler，会把 content 通过该回调送出。
     * 支持流式的客户端可覆写以把增量内容实时回调出去。
     * <p>
     * 默认行为：先调普通 chatWithTools，把 content 整段回调给 chunkHandler（非流式兜底）。
     */
    default LLMResponse chatWithTools(LLMRequest request, List<LLMRequest.ToolDefinition> tools,
                                      Consumer<String> chunkHandler) {
        // The fallback makes a blocking call first and then delivers the first choice's whole
        // content to the handler once, skipping null or empty content, so tool-call-only replies
        // send nothing.
        LLMResponse response = chatWithTools(request, tools);
        if (chunkHandler != null
                && response.getChoices() != null
                && !response.getChoices().isEmpty()) {
            LLMResponse.Message msg = response.getChoices().get(0).getMessage();
            if (msg != null && msg.getContent() != null && !msg.getContent().isEmpty()) {
                chunkHandler.accept(msg.getContent());
            }
        }
        return response;
    }
}
