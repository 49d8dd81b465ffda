/*
 * Sends chat requests to an OpenAI-style chat-completions HTTP endpoint and turns the JSON replies
 * into LLMResponse objects. A request flows through buildRequestNode (model, stream flag,
 * temperature, messages, tools), then the onBeforeSend hook, then a POST with a Bearer key. The
 * blocking path reads the whole body into parseResponse. The streaming path hands the open
 * response to parseStreamResponse, which forwards each piece to a chunk handler as it arrives and
 * assembles the full message at the end. Subclasses supply endpoint, model, key and provider name,
 * and init must run before any call because it creates the shared HTTP client.
 */
package kd.bos.workflow.aimodeling.llm.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import kd.bos.workflow.aimodeling.config.LLMConfig;
import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.aimodeling.llm.model.LLMResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Template Method base class for HTTP API based LLM clients.
 * Handles request building, response parsing, streaming SSE, and tool calling logic.
 * Subclasses provide: baseUrl, apiKey, model and the provider name.
 */
public abstract class AbstractHttpLLMClient implements LLMClient {

    /**
     * The logger is bound to the runtime subclass, so messages carry the concrete client's class
     * name.
     */
    protected final Logger log = LoggerFactory.getLogger(getClass());
    protected final LLMConfig llmConfig;
    /**
     * One mapper serves request building, reply parsing and the small JSON notices sent to chunk
     * handlers.
     */
    protected final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Null until init runs; every request goes through this client, so a call made before init
     * fails and is rethrown as a RuntimeException.
     */
    protected HttpClient httpClient;

    protected AbstractHttpLLMClient(LLMConfig llmConfig) {
        this.llmConfig = llmConfig;
    }

    /**
     * All three are read on every send rather than cached, so a changed configuration applies to
     * the next request.
     */
    protected abstract String getBaseUrl();
    protected abstract String getModel();
    protected abstract String getApiKey();

    public void init() {
        this.httpClient = HttpClients.createDefault();
    }

    @Override
    public LLMResponse chat(LLMRequest request) {
        // Plain chat is the tool-calling path with no tools, so no "tools" key is written.
        return chatWithTools(request, null);
    }

    @Override
    public boolean supportsFunctionCalling() {
        return true;
    }

    @Override
    public LLMResponse chatWithTools(LLMRequest request, List<LLMRequest.ToolDefinition> tools) {
        // Any failure, including the HTTP error thrown below, is caught by the outer handler and
        // wrapped once more, so the final message nests the inner one.
        try {
            String url = getBaseUrl();
            ObjectNode requestBody = buildRequestNode(request, tools, false);
            onBeforeSend(requestBody, request);
            log.debug("{} request: {}", getProvider(), requestBody.toPrettyString());

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("Authorization", "Bearer " + getApiKey());
            httpPost.setEntity(new StringEntity(requestBody.toString(), "UTF-8"));

            HttpResponse response = this.httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            // The body is read before the status check so the error text can be logged and put
            // into the exception.
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");

            // Only 4xx and 5xx codes count as failures; any lower code goes on to parseResponse.
            if (statusCode >= 400) {
                log.error("{} API error: HTTP {} body: {}", getProvider(), statusCode, responseBody);
                throw new RuntimeException("Failed to call " + getProvider() + " API: HTTP " + statusCode + " - " + responseBody);
            }

            log.debug("{} response: {}", getProvider(), responseBody);
            return parseResponse(responseBody);

        } catch (Exception e) {
            log.error("Error calling {} API", getProvider(), e);
            throw new RuntimeException("Failed to call " + getProvider() + " API: " + e.getMessage(), e);
        }
    }

    @Override
    public LLMResponse chatWithTools(LLMRequest request, List<LLMRequest.ToolDefinition> tools, Consumer<String> chunkHandler) {
        // Without a handler there is nowhere to push chunks, so the blocking request is used
        // instead and stream stays false.
        if (chunkHandler == null) {
            return chatWithTools(request, tools);
        }

        try {
            String url = getBaseUrl();
            ObjectNode requestBody = buildRequestNode(request, tools, true);
            onBeforeSend(requestBody, request);
            log.debug("{} request (stream): {}", getProvider(), requestBody.toPrettyString());

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("Authorization", "Bearer " + getApiKey());
            httpPost.setHeader("Accept", "text/event-stream");
            httpPost.setEntity(new StringEntity(requestBody.toString(), "UTF-8"));

            // The timing covers only the wait for the response head; the streamed body is read
            // afterwards in parseStreamResponse, so this is not total generation time.
            long t = System.currentTimeMillis();
            HttpResponse response = this.httpClient.execute(httpPost);
            log.info("{} cost {}ms", getProvider(), System.currentTimeMillis() - t);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode >= 400) {
                String errorBody = EntityUtils.toString(response.getEntity(), "UTF-8");
                log.error("{} API error: HTTP {} body: {}", getProvider(), statusCode, errorBody);
                // The handler learns of the error before the exception, so a streaming consumer
                // can show it even when the caller only sees the thrown wrapper.
                sendErrorToChunk(chunkHandler, statusCode, errorBody);
                throw new RuntimeException("Failed to call " + getProvider() + " API: HTTP " + statusCode + " - " + errorBody);
            }

            return parseStreamResponse(response, request, chunkHandler);

        } catch (Exception e) {
            log.error("Error calling {} API (stream)", getProvider(), e);
            throw new RuntimeException("Failed to call " + getProvider() + " API (stream): " + e.getMessage(), e);
        }
    }

    /**
     * Hook for subclasses to customize request body before sending.
     * Override to add provider-specific top-level fields (e.g., thinking, reasoning_effort).
     */
    protected void onBeforeSend(ObjectNode requestBody, LLMRequest request) {
        // The default hook only adds the thinking field; overrides should call super to keep it.
        writeThinking(requestBody, request);
    }

    /**
     * Runs before onBeforeSend, so hook fields can add to or replace what is set here. Temperature
     * is always 1.0.
     */
    protected ObjectNode buildRequestNode(LLMRequest request, List<LLMRequest.ToolDefinition> tools, boolean stream) {
        ObjectNode requestBody = objectMapper.createObjectNode();
        requestBody.put("model", getModel());
        requestBody.put("stream", stream);
        requestBody.put("temperature", 1.0);
        writeMessages(requestBody, request);
        writeTools(requestBody, tools);
        return requestBody;
    }

    /**
     * Write the "thinking" top-level field if present.
     * Format: {"thinking": {"type": <thinking type>}}
     */
    protected void writeThinking(ObjectNode requestBody, LLMRequest request) {
        // Both the thinking object and its type must be non-null; otherwise no thinking field is
        // written.
        if (request.getThinking() != null && request.getThinking().getType() != null) {
            ObjectNode thinkingNode = requestBody.putObject("thinking");
            thinkingNode.put("type", request.getThinking().getType());
        }
    }

    protected void writeMessages(ObjectNode requestBody, LLMRequest request) {
        // The messages array is always present, and stays empty when the request carries no
        // messages.
        ArrayNode messagesArray = requestBody.putArray("messages");
        if (request.getMessages() == null) {
            return;
        }
        for (LLMRequest.Message msg : request.getMessages()) {
            ObjectNode msgNode = messagesArray.addObject();
            msgNode.put("role", msg.getRole());
            // Null content is left out instead of sent as JSON null, as for assistant turns that
            // only carry tool calls.
            if (msg.getContent() != null) {
                msgNode.put("content", msg.getContent());
            }
            if (msg.getReasoningContent() != null && !msg.getReasoningContent().isEmpty()) {
                msgNode.put("reasoning_content", msg.getReasoningContent());
            }
            if (msg.getToolCalls() != null && !msg.getToolCalls().isEmpty()) {
                ArrayNode toolCallsArray = msgNode.putArray("tool_calls");
                for (LLMRequest.ToolCall tc : msg.getToolCalls()) {
                    ObjectNode tcNode = toolCallsArray.addObject();
                    tcNode.put("id", tc.getId());
                    // Echoed tool calls are always sent with type function.
                    tcNode.put("type", "function");
                    ObjectNode funcNode = tcNode.putObject("function");
                    funcNode.put("name", tc.getFunction().getName());
                    funcNode.put("arguments", tc.getFunction().getArguments());
                }
            }
            if (msg.getToolCallId() != null) {
                msgNode.put("tool_call_id", msg.getToolCallId());
            }
            if (msg.getName() != null) {
                msgNode.put("name", msg.getName());
            }
        }
    }

    protected void writeTools(ObjectNode requestBody, List<LLMRequest.ToolDefinition> tools) {
        // No tools key is written at all when the list is null or empty.
        if (tools == null || tools.isEmpty()) {
            return;
        }
        ArrayNode toolsArray = requestBody.putArray("tools");
        for (LLMRequest.ToolDefinition tool : tools) {
            ObjectNode toolNode = toolsArray.addObject();
            toolNode.put("type", "function");
            ObjectNode funcNode = toolNode.putObject("function");
            funcNode.put("name", tool.getFunction().getName());
            funcNode.put("description", tool.getFunction().getDescription());
            if (tool.getFunction().getParameters() != null) {
                // valueToTree turns the parameters object into a JSON tree, so it is embedded as a
                // nested object rather than as a string.
                JsonNode paramsNode = objectMapper.valueToTree(tool.getFunction().getParameters());
                funcNode.set("parameters", paramsNode);
            }
        }
    }

    /**
     * Reads the SSE body line by line and builds one LLMResponse from all deltas of the first
     * choice. Text deltas go to the handler as raw strings; reasoning and tool progress go as
     * small JSON objects such as {"reasoning":...}. Both maps are keyed by the tool call's stream
     * index, so fragments of several parallel calls stay apart.
     */
    protected LLMResponse parseStreamResponse(HttpResponse response, LLMRequest request, Consumer<String> chunkHandler) throws Exception {
        StringBuilder fullContent = new StringBuilder();
        StringBuilder fullReasoningContent = new StringBuilder();
        Map<Integer, LLMResponse.ToolCall.ToolCallBuilder> toolCallMap = new HashMap<>();
        Map<Integer, StringBuilder> toolArgMap = new HashMap<>();
        // Ensures the tool_gen notice goes out once per stream.
        AtomicBoolean toolCallGenerationNotified = new AtomicBoolean(false);
        String finishReason = null;
        String role = "assistant";

        InputStream is = response.getEntity().getContent();
        Throwable streamError = null;
        // The nested try/finally blocks close the reader and then the stream; a close failure
        // after a read failure is attached as suppressed, so the read failure is what propagates.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            Throwable readerError = null;

            try {
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        // Only data lines are handled; event, id and comment lines and blank
                        // separators are skipped.
                        if (line.startsWith("data: ")) {
                            String data = line.substring(6).trim();
                            // The [DONE] marker ends reading even if more lines follow.
                            if ("[DONE]".equals(data)) {
                                break;
                            }
                            if (!data.isEmpty()) {
                                JsonNode chunkNode = this.objectMapper.readTree(data);
                                JsonNode choices = chunkNode.get("choices");
                                // Chunks with a missing or empty choices array are ignored.
                                if (choices != null && choices.isArray() && choices.size() != 0) {
                                    JsonNode firstChoice = choices.get(0);
                                    JsonNode delta = firstChoice.get("delta");
                                    if (firstChoice.has("finish_reason") && !firstChoice.get("finish_reason").isNull()) {
                                        finishReason = firstChoice.get("finish_reason").asText();
                                        // An empty finish reason is treated as absent so the
                                        // default chosen at the end can still apply.
                                        if ("".equals(finishReason)) {
                                            finishReason = null;
                                        }
                                    }
                                    if (delta != null) {
                                        if (delta.has("role") && !delta.get("role").isNull()) {
                                            // Later deltas keep the last role seen, and assistant
                                            // is used when none arrives.
                                            role = delta.get("role").asText();
                                        }
                                        if (delta.has("content") && !delta.get("content").isNull()) {
                                            String text = delta.get("content").asText();
                                            if (!text.isEmpty()) {
                                                fullContent.append(text);
                                                chunkHandler.accept(text);
                                            }
                                        }
                                        if (delta.has("reasoning_content") && !delta.get("reasoning_content").isNull()) {
                                            String reasoning = delta.get("reasoning_content").asText();
                                            if (!reasoning.isEmpty()) {
                                                fullReasoningContent.append(reasoning);
                                                ObjectNode reasoningMsg = this.objectMapper.createObjectNode();
                                                reasoningMsg.put("reasoning", reasoning);
                                                chunkHandler.accept(reasoningMsg.toString());
                                            }
                                        }
                                        if (delta.has("tool_calls")) {
                                            onToolCallsDelta(delta.get("tool_calls"), toolCallMap, toolArgMap, toolCallGenerationNotified, chunkHandler);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable readFailure) {
                    readerError = readFailure;
                    throw readFailure;
                }
            } finally {
                if (reader != null) {
                    if (readerError != null) {
                        try {
                            reader.close();
                        } catch (Throwable closeError) {
                            readerError.addSuppressed(closeError);
                        }
                    } else {
                        reader.close();
                    }
                }
            }
        } catch (Throwable streamFailure) {
            streamError = streamFailure;
            throw streamFailure;
        } finally {
            if (is != null) {
                if (streamError != null) {
                    try {
                        is.close();
                    } catch (Throwable closeError) {
                        streamError.addSuppressed(closeError);
                    }
                } else {
                    is.close();
                }
            }

        }

        // Each collected call is rebuilt with its joined argument text in place of the empty
        // arguments set when its name arrived. A call whose name never arrived has no function, so
        // its argument text is not attached.
        List<LLMResponse.ToolCall> finalToolCalls = new ArrayList<>(8);

        for(Map.Entry<Integer, LLMResponse.ToolCall.ToolCallBuilder> entry : toolCallMap.entrySet()) {
            LLMResponse.ToolCall.ToolCallBuilder tcBuilder = entry.getValue();
            StringBuilder args = toolArgMap.get(entry.getKey());
            LLMResponse.ToolCall temp = tcBuilder.build();
            LLMResponse.FunctionCall fc = temp.getFunction();
            if (fc != null && args != null) {
                fc = LLMResponse.FunctionCall.builder().name(fc.getName()).arguments(args.toString()).build();
                tcBuilder.function(fc);
            }

            finalToolCalls.add(tcBuilder.build());
        }

        LLMResponse.Message.MessageBuilder msgBuilder = LLMResponse.Message.builder().role(role).content(fullContent.toString());
        if (fullReasoningContent.length() > 0) {
            msgBuilder.reasoningContent(fullReasoningContent.toString());
        }

        if (!finalToolCalls.isEmpty()) {
            msgBuilder.toolCalls(finalToolCalls);
        }

        String finalFinishReason = finishReason;
        // With no reason from the stream, present tool calls give tool_calls and otherwise stop.
        // Example: two tool-call indexes and no finish_reason give tool_calls with two calls.
        if (finishReason == null && !finalToolCalls.isEmpty()) {
            finalFinishReason = "tool_calls";
        } else if (finishReason == null) {
            finalFinishReason = "stop";
        }

        // The model comes from configuration, not from the chunks, and the result always has one
        // choice at index 0.
        return LLMResponse.builder().model(this.getModel()).choices(Collections.singletonList(LLMResponse.Choice.builder().index(0).message(msgBuilder.build()).finishReason(finalFinishReason).build())).build();
    }

    /**
     * Handle tool_calls delta from a single streaming chunk.
     * Subclasses can override to add custom behavior.
     */
    protected void onToolCallsDelta(JsonNode toolCallsNode,
                                    Map<Integer, LLMResponse.ToolCall.ToolCallBuilder> toolCallMap,
                                    Map<Integer, StringBuilder> toolArgMap,
                                    AtomicBoolean toolCallGenerationNotified,
                                    Consumer<String> chunkHandler) {
        // compareAndSet flips the flag only on the first tool_calls delta, so the handler gets
        // {"tool_gen":true} once per stream.
        if (toolCallGenerationNotified.compareAndSet(false, true)) {
            ObjectNode genMsg = objectMapper.createObjectNode();
            genMsg.put("tool_gen", true);
            chunkHandler.accept(genMsg.toString());
        }

        for (JsonNode tcNode : toolCallsNode) {
            // A missing index falls back to 0, so index-less fragments all merge into one call.
            int index = tcNode.has("index") ? tcNode.get("index").asInt() : 0;
            // New entries start with type function; a later id or type fragment overwrites that
            // field.
            LLMResponse.ToolCall.ToolCallBuilder tcBuilder = toolCallMap.computeIfAbsent(index, k -> LLMResponse.ToolCall.builder().type("function"));
            if (tcNode.has("id")) {
                tcBuilder.id(tcNode.get("id").asText());
            }
            if (tcNode.has("type")) {
                tcBuilder.type(tcNode.get("type").asText());
            }
            JsonNode functionNode = tcNode.get("function");
            if (functionNode != null) {
                if (functionNode.has("name") && !functionNode.get("name").isNull()) {
                    String name = functionNode.get("name").asText();
                    // A name fragment sets the function with empty arguments; the real arguments
                    // are kept in toolArgMap and joined after the stream ends.
                    tcBuilder.function(LLMResponse.FunctionCall.builder().name(name).arguments("").build());
                    ObjectNode nameMsg = objectMapper.createObjectNode();
                    nameMsg.put("tool_name", name);
                    chunkHandler.accept(nameMsg.toString());
                }
                if (functionNode.has("arguments") && !functionNode.get("arguments").isNull()) {
                    String argFragment = functionNode.get("arguments").asText();
                    // Fragments are appended in arrival order. Example: "{\"city\":" then
                    // "\"Oslo\"}" at index 1 give {"city":"Oslo"} for that call.
                    toolArgMap.computeIfAbsent(index, k -> new StringBuilder()).append(argFragment);
                    ObjectNode argMsg = objectMapper.createObjectNode();
                    argMsg.put("tool_args", argFragment);
                    chunkHandler.accept(argMsg.toString());
                }
            }
        }
    }

    /**
     * Parses a complete non-streaming reply, reading only the first choice. A missing or empty
     * choices array yields a response with no choices rather than an error, and any parse failure
     * is rethrown as a RuntimeException.
     */
    protected LLMResponse parseResponse(String responseBody) {
        try {
            JsonNode root = objectMapper.readTree(responseBody);
            LLMResponse.LLMResponseBuilder builder = LLMResponse.builder();
            if (root.has("model")) {
                builder.model(root.get("model").asText());
            }

            JsonNode choicesNode = root.get("choices");
            if (choicesNode != null && choicesNode.isArray() && choicesNode.size() > 0) {
                JsonNode firstChoice = choicesNode.get(0);
                JsonNode messageNode = firstChoice.get("message");
                if (messageNode != null) {
                    LLMResponse.Message.MessageBuilder msgBuilder = LLMResponse.Message.builder();
                    // An absent role defaults to assistant, and null or missing content becomes an
                    // empty string.
                    msgBuilder.role(messageNode.has("role") ? messageNode.get("role").asText() : "assistant");
                    msgBuilder.content(messageNode.has("content") && !messageNode.get("content").isNull() ? messageNode.get("content").asText() : "");
                    JsonNode toolCallsNode = messageNode.get("tool_calls");
                    if (toolCallsNode != null && toolCallsNode.isArray()) {
                        List<LLMResponse.ToolCall> toolCalls = new ArrayList<>(8);
                        for (JsonNode tcNode : toolCallsNode) {
                            LLMResponse.ToolCall.ToolCallBuilder tcBuilder = LLMResponse.ToolCall.builder();
                            // A call without an id gets a generated one so tool results can still
                            // reference it.
                            tcBuilder.id(tcNode.has("id") ? tcNode.get("id").asText() : generateToolCallId());
                            tcBuilder.type(tcNode.has("type") ? tcNode.get("type").asText() : "function");
                            JsonNode funcNode = tcNode.get("function");
                            if (funcNode != null) {
                                // Arguments default to "{}"; a string is taken as is, while an
                                // object is serialized, so both forms end as JSON text.
                                String argumentsStr = "{}";
                                if (funcNode.has("arguments")) {
                                    JsonNode argsNode = funcNode.get("arguments");
                                    if (argsNode.isTextual()) {
                                        argumentsStr = argsNode.asText();
                                    } else {
                                        argumentsStr = argsNode.toString();
                                    }
                                }
                                LLMResponse.FunctionCall fc = LLMResponse.FunctionCall.builder()
                                        .name(funcNode.has("name") ? funcNode.get("name").asText() : "")
                                        .arguments(argumentsStr)
                                        .build();
                                tcBuilder.function(fc);
                            }
                            toolCalls.add(tcBuilder.build());
                        }
                        msgBuilder.toolCalls(toolCalls);
                    }

                    LLMResponse.Message message = msgBuilder.build();
                    builder.choices(Collections.singletonList(LLMResponse.Choice.builder()
                            .index(0)
                            .message(message)
                            .finishReason(firstChoice.has("finish_reason") ? firstChoice.get("finish_reason").asText() : null)
                            .build()));
                }
            }

            return builder.build();
        } catch (Exception e) {
            log.error("Error parsing {} response", getProvider(), e);
            throw new RuntimeException("Failed to parse " + getProvider() + " response: " + e.getMessage(), e);
        }
    }

    protected String generateToolCallId() {
        // The id is "call_" followed by a random UUID, so ids stay distinct within one reply.
        return "call_" + UUID.randomUUID();
    }

    /**
     * Handler failures are only logged, so the caller still goes on to throw the HTTP error.
     */
    protected void sendErrorToChunk(Consumer<String> chunkHandler, int statusCode, String errorBody) {
        try {
            ObjectNode errorMsg = objectMapper.createObjectNode();
            errorMsg.put("error", "HTTP " + statusCode + ": " + errorBody);
            chunkHandler.accept(errorMsg.toString());
        } catch (Exception ignored) {
            log.warn("Failed to send error to chunk handler", ignored);
        }
    }
}
