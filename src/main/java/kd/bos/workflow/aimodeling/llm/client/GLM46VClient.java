/*
 * Sends chat requests to a GLM-style chat-completions endpoint, either as one JSON reply or as a
 * server-sent-event stream, and uploads files to a file endpoint. Both chat paths build the same
 * JSON body from an LLMRequest through writeThinking, writeMessages and writeTools, then post it
 * with a bearer key that getApiKey reads from the configuration center. The non-streaming path
 * hands the whole body to parseResponse. The streaming path assembles content, role, finish reason
 * and fragmented tool calls chunk by chunk. init must run before any request, because it creates
 * the shared HttpClient.
 */
package kd.bos.workflow.aimodeling.llm.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.workflow.aimodeling.config.LLMConfig;
import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.aimodeling.llm.model.LLMResponse;
import kd.bos.workflow.engine.WfConfigurationUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GLM46VClient implements LLMClient {

    private static final Logger log = LoggerFactory.getLogger(GLM46VClient.class);
    /**
     * getProvider returns this value, and LLMClientFactory uses it as this client's key in its
     * provider map.
     */
    private static final String PROVIDER = "glm-4.6v";
    /**
     * Used when the request carries no non-blank model, and when a non-streaming reply has no
     * "model" field.
     */
    private static final String DEFAULT_MODEL = "glm-5v-turbo";

    private final LLMConfig llmConfig;
    private final ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Stays null until init is called, so every chat or upload call made before init fails inside
     * the catch blocks and comes back as a wrapped RuntimeException.
     */
    private HttpClient httpClient;

    /**
     * Config keys read by getApiKey, this one first and KEY_GLM_API second.
     */
    private static final String KEY_GLM46V_API = "aimodeling.glm46v.api.key";
    private static final String KEY_GLM_API = "aimodeling.glm.api.key";

    public GLM46VClient(LLMConfig llmConfig) {
        this.llmConfig = llmConfig;
    }

    public void init() {
        this.httpClient = HttpClients.createDefault();
    }

    @Override
    public String getProvider() {
        return PROVIDER;
    }

    /** 尝试读取 aimodeling.glm46v.api.key，回退到 aimodeling.glm.api.key */
    private static String getApiKey() {
        Object value = WfConfigurationUtil.getConfigCenterVal(KEY_GLM46V_API);
        // A value that is present but blank after trimming falls through to the second key instead
        // of being returned.
        if (value != null) {
            String val = value.toString().trim();
            if (!val.isEmpty()) return val;
        }
        // The fallback value is returned trimmed even when it is empty, and null is returned when
        // neither key is set.
        value = WfConfigurationUtil.getConfigCenterVal(KEY_GLM_API);
        return value != null ? value.toString().trim() : null;
    }

    @Override
    public LLMResponse chat(LLMRequest request) {
        // A plain chat is the tool-enabled call with no tools, so the body gets no "tools" key.
        return chatWithTools(request, null);
    }

    @Override
    public LLMResponse chatWithTools(LLMRequest request, List<LLMRequest.ToolDefinition> tools) {
        // Every failure is caught below and rethrown as one RuntimeException, including the
        // non-2xx status exception thrown inside this block, so callers see "Failed to call..."
        // followed by "HTTP <code>: <body>".
        try {
            String url = llmConfig.getGlmConfig().getBaseUrl();
            ObjectNode requestBody = objectMapper.createObjectNode();
            requestBody.put("model", resolveModel(request));
            requestBody.put("stream", false);
            // Temperature is fixed at 1.0 for every request, and nothing in LLMRequest overrides
            // it.
            requestBody.put("temperature", 1.0);
            writeThinking(requestBody, request);
            writeMessages(requestBody, request);
            writeTools(requestBody, tools);

            log.debug("GLM-4.6V request: {}", requestBody.toPrettyString());

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("Authorization", "Bearer " + getApiKey());
            httpPost.setEntity(new StringEntity(requestBody.toString(), "UTF-8"));

            HttpResponse response = httpClient.execute(httpPost);
            // The body is read in full before the status is checked, so it can be logged and
            // included in the error message on failure.
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");

            log.debug("GLM-4.6V response: {}", responseBody);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                throw new RuntimeException("HTTP " + statusCode + ": " + responseBody);
            }

            return parseResponse(responseBody);
        } catch (Exception e) {
            log.error("Error calling GLM-4.6V API", e);
            throw new RuntimeException("Failed to call GLM-4.6V API: " + e.getMessage(), e);
        }
    }

    @Override
    public LLMResponse chatWithTools(LLMRequest request, List<LLMRequest.ToolDefinition> tools,
                                     Consumer<String> chunkHandler) {
        // Without a handler there is nothing to stream to, so the call goes down the non-streaming
        // path and returns the same result type.
        if (chunkHandler == null) {
            return chatWithTools(request, tools);
        }

        try {
            String url = llmConfig.getGlmConfig().getBaseUrl();
            ObjectNode requestBody = objectMapper.createObjectNode();
            requestBody.put("model", resolveModel(request));
            requestBody.put("stream", true);
            requestBody.put("temperature", 1.0);
            writeThinking(requestBody, request);
            writeMessages(requestBody, request);
            writeTools(requestBody, tools);

            log.debug("GLM-4.6V request (stream): {}", requestBody.toPrettyString());

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("Authorization", "Bearer " + getApiKey());
            // The streamed reply is read as server-sent events, one "data: " line per JSON chunk.
            httpPost.setHeader("Accept", "text/event-stream");
            httpPost.setEntity(new StringEntity(requestBody.toString(), "UTF-8"));

            HttpResponse response = httpClient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode >= 300) {
                // The entity is consumed here only on failure; on success it is read line by line
                // below.
                String errorBody = EntityUtils.toString(response.getEntity(), "UTF-8");
                throw new RuntimeException("HTTP " + statusCode + ": " + errorBody);
            }

            StringBuilder fullContent = new StringBuilder();
            // Tool calls arrive in fragments tagged with an index, so builders and argument text
            // are kept per index until the stream ends.
            Map<Integer, LLMResponse.ToolCall.ToolCallBuilder> toolCallMap = new HashMap<>();
            Map<Integer, StringBuilder> toolArgMap = new HashMap<>();
            String finishReason = null;
            // Defaults to "assistant" when no chunk carries a role.
            String role = "assistant";

            try (InputStream is = response.getEntity().getContent();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Only data lines carry payloads; event names, comments and the blank lines
                    // between events are skipped.
                    if (!line.startsWith("data: ")) {
                        continue;
                    }
                    // 6 is the length of "data: ", so "data: {...}" yields the JSON text after the
                    // prefix.
                    String data = line.substring(6).trim();
                    // The "[DONE]" sentinel ends reading even if more lines follow.
                    if ("[DONE]".equals(data)) {
                        break;
                    }
                    if (data.isEmpty()) {
                        continue;
                    }

                    JsonNode chunkNode = objectMapper.readTree(data);
                    JsonNode choices = chunkNode.get("choices");
                    // Chunks without a non-empty choices array are ignored, and only the first
                    // choice is used.
                    if (choices == null || !choices.isArray() || choices.size() == 0) {
                        continue;
                    }
                    JsonNode firstChoice = choices.get(0);
                    JsonNode delta = firstChoice.get("delta");

                    // A later non-null finish_reason overwrites an earlier one, and an empty
                    // string counts as absent so that the fallback below still applies.
                    if (firstChoice.has("finish_reason") && !firstChoice.get("finish_reason").isNull()) {
                        finishReason = firstChoice.get("finish_reason").asText();
                        if ("".equals(finishReason)) {
                            finishReason = null;
                        }
                    }

                    // Returning here only after the finish reason has been read keeps a finish
                    // reason from a chunk that has no delta.
                    if (delta == null) {
                        continue;
                    }

                    if (delta.has("role") && !delta.get("role").isNull()) {
                        role = delta.get("role").asText();
                    }

                    if (delta.has("content") && !delta.get("content").isNull()) {
                        // Content may be a string or an array of typed parts; either way the text
                        // is kept for the final message and also passed to the handler right away.
                        String text = extractContentText(delta.get("content"));
                        if (!text.isEmpty()) {
                            fullContent.append(text);
                            chunkHandler.accept(text);
                        }
                    }

                    // Reasoning text goes to the handler wrapped as {"reasoning":"..."} and is
                    // kept out of fullContent, so the handler receives raw content strings and
                    // JSON reasoning objects through the same callback.
                    if (delta.has("reasoning_content") && !delta.get("reasoning_content").isNull()) {
                        String reasoning = delta.get("reasoning_content").asText();
                        if (!reasoning.isEmpty()) {
                            ObjectNode reasoningMsg = objectMapper.createObjectNode();
                            reasoningMsg.put("reasoning", reasoning);
                            chunkHandler.accept(reasoningMsg.toString());
                        }
                    }

                    if (delta.has("tool_calls")) {
                        for (JsonNode tcNode : delta.get("tool_calls")) {
                            // Fragments without an index are all treated as index 0.
                            int index = tcNode.has("index") ? tcNode.get("index").asInt() : 0;
                            LLMResponse.ToolCall.ToolCallBuilder tcBuilder = toolCallMap.computeIfAbsent(index,
                                    k -> LLMResponse.ToolCall.builder().type("function"));

                            if (tcNode.has("id")) {
                                tcBuilder.id(tcNode.get("id").asText());
                            }
                            if (tcNode.has("type")) {
                                tcBuilder.type(tcNode.get("type").asText());
                            }

                            JsonNode functionNode = tcNode.get("function");
                            if (functionNode != null) {
                                // Naming the function resets its arguments to empty; the real
                                // argument text is gathered separately and attached after the
                                // stream ends.
                                if (functionNode.has("name") && !functionNode.get("name").isNull()) {
                                    tcBuilder.function(LLMResponse.FunctionCall.builder()
                                            .name(functionNode.get("name").asText())
                                            .arguments("")
                                            .build());
                                }
                                // Argument fragments for the same index are concatenated in
                                // arrival order, so "{\"a\":" followed by "1}" becomes
                                // "{\"a\":1}".
                                if (functionNode.has("arguments") && !functionNode.get("arguments").isNull()) {
                                    toolArgMap.computeIfAbsent(index, k -> new StringBuilder())
                                            .append(functionNode.get("arguments").asText());
                                }
                            }
                        }
                    }
                }
            }

            List<LLMResponse.ToolCall> finalToolCalls = new ArrayList<>(8);
            // Each builder is rebuilt with its full argument text; a builder whose function name
            // never arrived has no function, so its gathered arguments are not attached.
            for (Map.Entry<Integer, LLMResponse.ToolCall.ToolCallBuilder> entry : toolCallMap.entrySet()) {
                LLMResponse.ToolCall.ToolCallBuilder tcBuilder = entry.getValue();
                StringBuilder args = toolArgMap.get(entry.getKey());
                LLMResponse.ToolCall temp = tcBuilder.build();
                LLMResponse.FunctionCall fc = temp.getFunction();
                if (fc != null && args != null) {
                    fc = LLMResponse.FunctionCall.builder()
                            .name(fc.getName())
                            .arguments(args.toString())
                            .build();
                    tcBuilder.function(fc);
                }
                finalToolCalls.add(tcBuilder.build());
            }

            // Content may be empty when the model only returned tool calls.
            LLMResponse.Message.MessageBuilder msgBuilder = LLMResponse.Message.builder()
                    .role(role)
                    .content(fullContent.toString());
            if (!finalToolCalls.isEmpty()) {
                msgBuilder.toolCalls(finalToolCalls);
            }

            return LLMResponse.builder()
                    .model(resolveModel(request))
                    .choices(Collections.singletonList(LLMResponse.Choice.builder()
                            .index(0)
                            .message(msgBuilder.build())
                            .finishReason(finishReason != null ? finishReason :
                                    (!finalToolCalls.isEmpty() ? "tool_calls" : "stop"))
                            .build()))
                    .build();
        } catch (Exception e) {
            log.error("Error calling GLM-4.6V API (stream)", e);
            throw new RuntimeException("Failed to call GLM-4.6V API (stream): " + e.getMessage(), e);
        }
    }

    @Override
    public boolean supportsFunctionCalling() {
        // Both chat paths send tool definitions and read tool calls back.
        return true;
    }

    private void writeThinking(ObjectNode requestBody, LLMRequest request) {
        // The thinking block is written only when a type is set, and the type is the only field
        // copied.
        if (request.getThinking() == null || request.getThinking().getType() == null) {
            return;
        }
        ObjectNode thinkingNode = requestBody.putObject("thinking");
        thinkingNode.put("type", request.getThinking().getType());
    }

    private void writeMessages(ObjectNode requestBody, LLMRequest request) {
        // The "messages" array is always written, so a request with a null message list sends an
        // empty array.
        ArrayNode messagesArray = requestBody.putArray("messages");
        if (request.getMessages() == null) {
            return;
        }

        for (LLMRequest.Message msg : request.getMessages()) {
            ObjectNode msgNode = messagesArray.addObject();
            msgNode.put("role", msg.getRole());
            writeMessageContent(msgNode, msg);
            writeToolCalls(msgNode, msg);
            // tool_call_id and name are optional and are omitted when null.
            if (msg.getToolCallId() != null) {
                msgNode.put("tool_call_id", msg.getToolCallId());
            }
            if (msg.getName() != null) {
                msgNode.put("name", msg.getName());
            }
        }
    }

    private void writeMessageContent(ObjectNode msgNode, LLMRequest.Message msg) {
        List<LLMRequest.ContentPart> parts = msg.getContentParts();
        // Structured parts take precedence over plain content; when non-empty parts exist,
        // msg.getContent() is ignored.
        if (parts != null && !parts.isEmpty()) {
            ArrayNode contentArray = msgNode.putArray("content");
            for (LLMRequest.ContentPart part : parts) {
                // Parts without a type are dropped, since the type decides how the part is
                // written.
                if (part == null || part.getType() == null) {
                    continue;
                }
                ObjectNode partNode = contentArray.addObject();
                partNode.put("type", part.getType());
                if ("text".equals(part.getType())) {
                    if (part.getText() != null) {
                        partNode.put("text", part.getText());
                    }
                } else if (part.getData() != null && !part.getData().isEmpty()) {
                    JsonNode dataNode = objectMapper.valueToTree(part.getData());
                    partNode.set(part.getType(), dataNode);
                }
            }
            return;
        }

        if (msg.getContent() == null) {
            return;
        }

        String role = msg.getRole();
        // User and system text is sent as a one-element array of text parts, while assistant and
        // tool text is sent as a plain string.
        if ("user".equals(role) || "system".equals(role)) {
            ArrayNode contentArray = msgNode.putArray("content");
            ObjectNode textNode = contentArray.addObject();
            textNode.put("type", "text");
            textNode.put("text", msg.getContent());
        } else {
            msgNode.put("content", msg.getContent());
        }
    }

    private void writeToolCalls(ObjectNode msgNode, LLMRequest.Message msg) {
        if (msg.getToolCalls() == null || msg.getToolCalls().isEmpty()) {
            return;
        }

        ArrayNode toolCallsArray = msgNode.putArray("tool_calls");
        for (LLMRequest.ToolCall tc : msg.getToolCalls()) {
            ObjectNode tcNode = toolCallsArray.addObject();
            tcNode.put("id", tc.getId());
            // The type is always written as "function", whatever the request's tool call holds.
            tcNode.put("type", "function");
            ObjectNode funcNode = tcNode.putObject("function");
            funcNode.put("name", tc.getFunction().getName());
            funcNode.put("arguments", tc.getFunction().getArguments());
        }
    }

    private void writeTools(ObjectNode requestBody, List<LLMRequest.ToolDefinition> tools) {
        // With no tools the "tools" key is omitted entirely.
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
                // Parameters are converted with Jackson's valueToTree, so any bean or map
                // serializes as nested JSON.
                JsonNode paramsNode = objectMapper.valueToTree(tool.getFunction().getParameters());
                funcNode.set("parameters", paramsNode);
            }
        }
    }

    private String parseFinishReason(JsonNode firstChoice) {
        // Returns null only when the key is missing; otherwise the node's text form is returned.
        return firstChoice.has("finish_reason") ? firstChoice.get("finish_reason").asText() : null;
    }

    private LLMResponse parseResponse(String responseBody) {
        try {
            JsonNode root = objectMapper.readTree(responseBody);
            LLMResponse.LLMResponseBuilder builder = LLMResponse.builder();
            // The non-streaming path reports the server's model name and falls back to
            // DEFAULT_MODEL when it is absent.
            if (root.has("model")) {
                builder.model(root.get("model").asText());
            } else {
                builder.model(DEFAULT_MODEL);
            }

            JsonNode choicesNode = root.get("choices");
            // With no choices, or when the first choice has no message, the response is returned
            // without choices.
            if (choicesNode != null && choicesNode.isArray() && choicesNode.size() > 0) {
                JsonNode firstChoice = choicesNode.get(0);
                JsonNode messageNode = firstChoice.get("message");
                if (messageNode != null) {
                    LLMResponse.Message.MessageBuilder msgBuilder = LLMResponse.Message.builder();
                    msgBuilder.role(messageNode.has("role") ? messageNode.get("role").asText() : "assistant");
                    msgBuilder.content(extractContentText(messageNode.get("content")));

                    JsonNode toolCallsNode = messageNode.get("tool_calls");
                    if (toolCallsNode != null && toolCallsNode.isArray()) {
                        List<LLMResponse.ToolCall> toolCalls = new ArrayList<>(8);
                        for (JsonNode tcNode : toolCallsNode) {
                            LLMResponse.ToolCall.ToolCallBuilder tcBuilder = LLMResponse.ToolCall.builder();
                            // A missing id is replaced with a generated one so the call can still
                            // be referenced.
                            tcBuilder.id(tcNode.has("id") ? tcNode.get("id").asText() : generateToolCallId());
                            tcBuilder.type(tcNode.has("type") ? tcNode.get("type").asText() : "function");

                            JsonNode funcNode = tcNode.get("function");
                            if (funcNode != null) {
                                // A function entry without "arguments" gets "{}" so callers always
                                // receive parseable JSON text.
                                String argumentsStr = "{}";
                                if (funcNode.has("arguments")) {
                                    JsonNode argsNode = funcNode.get("arguments");
                                    // Arguments may arrive as a JSON string or as an object; an
                                    // object is serialized, so {"a":1} becomes the text
                                    // "{\"a\":1}".
                                    argumentsStr = argsNode.isTextual() ? argsNode.asText() : argsNode.toString();
                                }
                                LLMResponse.FunctionCall fc = LLMResponse.FunctionCall.builder()
                                        .name(funcNode.has("name") ? funcNode.get("name").asText() : "")
                                        .arguments(argumentsStr)
                                        .build();
                                tcBuilder.function(fc);
                            }
                            toolCalls.add(tcBuilder.build());
                        }
                        // Set whenever the field is an array, even an empty one.
                        msgBuilder.toolCalls(toolCalls);
                    }

                    LLMResponse.Message message = msgBuilder.build();
                    builder.choices(Collections.singletonList(LLMResponse.Choice.builder()
                            .index(0)
                            .message(message)
                            .finishReason(parseFinishReason(firstChoice))
                            .build()));
                }
            }

            return builder.build();
        } catch (Exception e) {
            log.error("Error parsing GLM-4.6V response", e);
            throw new RuntimeException("Failed to parse GLM-4.6V response: " + e.getMessage(), e);
        }
    }

    /**
     * 提取 GLM-4.6V 等返回中的结构化 content。
     * GLM-4.6V 返回格式: {"content": [{"type": "text", "text": "..."}]}
     */
    private String extractContentText(JsonNode contentNode) {
        // Missing or null content becomes an empty string, which the streaming path uses to skip
        // empty deltas.
        if (contentNode == null || contentNode.isNull()) {
            return "";
        }
        if (contentNode.isTextual()) {
            return contentNode.asText();
        }
        if (contentNode.isArray()) {
            StringBuilder sb = new StringBuilder();
            for (JsonNode item : contentNode) {
                if (item == null || item.isNull()) {
                    continue;
                }
                // Bare strings inside the array are concatenated as text too, so
                // [{"type":"text","text":"Hi "},"there"] yields "Hi there".
                if (item.isTextual()) {
                    sb.append(item.asText());
                    continue;
                }
                String type = item.has("type") && !item.get("type").isNull() ? item.get("type").asText() : null;
                // Parts of any other type, such as images, add nothing to the text.
                if ("text".equals(type) && item.has("text") && !item.get("text").isNull()) {
                    sb.append(item.get("text").asText());
                }
            }
            return sb.toString();
        }
        // Objects, numbers and other node kinds are returned as their JSON text.
        return contentNode.toString();
    }

    private String resolveModel(LLMRequest request) {
        // A blank or whitespace-only model counts as unset, while a non-blank model is returned
        // untrimmed.
        if (request != null && request.getModel() != null && !request.getModel().trim().isEmpty()) {
            return request.getModel();
        }
        return DEFAULT_MODEL;
    }

    private String generateToolCallId() {
        // The id is "call_" followed by a random UUID, so ids stay distinct within one reply.
        return "call_" + UUID.randomUUID();
    }

    /**
     * 将文件上传到智谱文件 API，返回该文件内容的下载地址
     */
    public String uploadFile(String fileName, byte[] fileBytes) {
        try {
            String filesUrl = LLMConfig.toLocal("https://open.bigmodel.cn/api/paas/v4/files");
            // The current time keeps the boundary distinct per call; the body must not contain
            // this marker.
            String boundary = "----GLMFileBoundary" + System.currentTimeMillis();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The multipart body is assembled by hand: the file part with its name and raw bytes,
            // a "purpose" field set to "file-extract", then the closing boundary with a trailing
            // "--".
            String fileHeader = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n";
            baos.write(fileHeader.getBytes("UTF-8"));
            baos.write(fileBytes);
            baos.write("\r\n".getBytes("UTF-8"));
            String purposePart = "--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"purpose\"\r\n\r\nfile-extract\r\n";
            baos.write(purposePart.getBytes("UTF-8"));
            baos.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            HttpPost httpPost = new HttpPost(filesUrl);
            httpPost.setHeader("Authorization", "Bearer " + getApiKey());
            httpPost.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
            httpPost.setEntity(new ByteArrayEntity(baos.toByteArray()));
            // The HTTP status is not inspected here, and success is judged only by an "id" field
            // in the JSON reply.
            HttpResponse response = httpClient.execute(httpPost);
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            log.info("GLM file upload response: {}", body);
            JsonNode root = objectMapper.readTree(body);
            // This exception is caught by the outer catch and wrapped again, so the caller sees
            // the upload-failure message carrying this text.
            if (!root.has("id")) {
                throw new RuntimeException(String.format(ResManager.loadKDString("GLM file upload 未返回 id: %s", "GLM46VClient_1", "bos-wf-formplugin", new Object[0]), body));
            }
            // The returned address is the files URL followed by "/<id>/content".
            return filesUrl + "/" + root.get("id").asText() + "/content";
        } catch (Exception e) {
            log.error("Failed to upload file to GLM", e);
            throw new RuntimeException(String.format(ResManager.loadKDString("文件上传失败: %s", "GLM46VClient_2", "bos-wf-formplugin", new Object[0]), e.getMessage()), e);
        }
    }
}
