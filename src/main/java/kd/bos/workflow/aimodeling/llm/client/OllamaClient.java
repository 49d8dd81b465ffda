/*
 * Sends chat requests to an Ollama server's /api/chat endpoint and turns its replies into
 * LLMResponse objects. chatWithTools translates an LLMRequest's messages and any tool definitions
 * into one non-streaming JSON body. It posts that body with the HttpClient created by init, checks
 * for a 2xx status, and hands the reply to parseResponse. parseResponse maps the reply's model,
 * message and tool calls into a single choice, filling defaults for fields the model omits. init
 * must run before any chat call, and every failure, including a non-2xx status or an unparseable
 * reply, surfaces as a RuntimeException wrapping the cause.
 */
package kd.bos.workflow.aimodeling.llm.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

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
 * Ollama 本地模型客户端
 * 
 * 支持通过 Ollama API 调用本地部署的开源模型
 */
public class OllamaClient implements LLMClient {

    private static final Logger log = LoggerFactory.getLogger(OllamaClient.class);

    /**
     * Read on every request for the Ollama base URL and model name; nothing is taken from it at
     * construction.
     */
    private final LLMConfig llmConfig;
    private final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Null until init runs; chatWithTools uses it without a check, so a call before init fails
     * with a NullPointerException that ends up wrapped as the RuntimeException below.
     */
    private HttpClient httpClient;

    public OllamaClient(LLMConfig llmConfig) {
        this.llmConfig = llmConfig;
    }

    public void init() {
        // 创建HTTP客户端
        this.httpClient = HttpClients.createDefault();
    }

    @Override
    public String getProvider() {
        return "ollama";
    }

    @Override
    public LLMResponse chat(LLMRequest request) {
        // Passing null tools means the request body gets no "tools" key at all.
        return chatWithTools(request, null);
    }

    @Override
    public LLMResponse chatWithTools(LLMRequest request, List<LLMRequest.ToolDefinition> tools) {
        try {
            // 构建 Ollama API 请求
            String url = llmConfig.getOllama().getBaseUrl() + "/api/chat";

            // 构建 Ollama 格式的请求体
            ObjectNode requestBody = objectMapper.createObjectNode();
            requestBody.put("model", llmConfig.getOllama().getModel());
            // Asks for one complete JSON reply instead of streamed chunks, which is the single
            // object parseResponse expects.
            requestBody.put("stream", false);

            // 添加消息
            ArrayNode messagesArray = requestBody.putArray("messages");

            for (LLMRequest.Message msg : request.getMessages()) {
                ObjectNode msgNode = messagesArray.addObject();
                msgNode.put("role", msg.getRole());

                // Content is left out rather than sent as null, as for an assistant message that
                // only carries tool calls.
                if (msg.getContent() != null) {
                    msgNode.put("content", msg.getContent());
                }

                // 添加工具调用（如果存在）
                if (msg.getToolCalls() != null && !msg.getToolCalls().isEmpty()) {
                    ArrayNode toolCallsArray = msgNode.putArray("tool_calls");
                    for (LLMRequest.ToolCall tc : msg.getToolCalls()) {
                        ObjectNode tcNode = toolCallsArray.addObject();
                        tcNode.put("id", tc.getId());
                        // A missing type defaults to "function".
                        tcNode.put("type", tc.getType() != null ? tc.getType() : "function");

                        ObjectNode funcNode = tcNode.putObject("function");
                        funcNode.put("name", tc.getFunction().getName());
                        // arguments 可能是 JSON 字符串，需要解析为 JSON 对象写入
                        String argsStr = tc.getFunction().getArguments();
                        try {
                            // The request model holds arguments as a JSON string, but this body
                            // sends them as a JSON object, e.g. the text {"x":1} becomes the
                            // object {"x":1}; text that does not parse is replaced by {} instead
                            // of failing the call.
                            JsonNode argsNode = objectMapper.readTree(argsStr);
                            funcNode.set("arguments", argsNode);
                        } catch (Exception e) {
                            // 如果解析失败，写入空对象
                            funcNode.set("arguments", objectMapper.createObjectNode());
                        }
                    }
                }

                // 添加工具调用ID（如果是工具消息）
                if (msg.getToolCallId() != null) {
                    msgNode.put("tool_call_id", msg.getToolCallId());
                }

                // 添加工具名称（如果是工具消息）
                if (msg.getName() != null) {
                    msgNode.put("name", msg.getName());
                }
            }

            // 添加工具定义（如果存在）
            if (tools != null && !tools.isEmpty()) {
                // Only written when at least one tool is given; an empty list behaves like null.
                ArrayNode toolsArray = requestBody.putArray("tools");
                for (LLMRequest.ToolDefinition tool : tools) {
                    ObjectNode toolNode = toolsArray.addObject();
                    toolNode.put("type", tool.getType());

                    ObjectNode funcNode = toolNode.putObject("function");
                    funcNode.put("name", tool.getFunction().getName());
                    funcNode.put("description", tool.getFunction().getDescription());

                    // 添加参数 schema
                    if (tool.getFunction().getParameters() != null) {
                        // valueToTree turns the parameter schema object into a JSON tree; without
                        // parameters the key is omitted.
                        JsonNode paramsNode = objectMapper.valueToTree(tool.getFunction().getParameters());
                        funcNode.set("parameters", paramsNode);
                    }
                }
            }

            log.debug("Ollama request: {}", requestBody.toPrettyString());

            // 发送请求
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/json");
            // Encoded as UTF-8 so non-ASCII message text reaches the server intact.
            httpPost.setEntity(new StringEntity(requestBody.toString(), "UTF-8"));

            HttpResponse response = httpClient.execute(httpPost);
            // The body is read before the status check so the error message can include the
            // server's reply.
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");

            log.debug("Ollama response: {}", responseBody);

            int statusCode = response.getStatusLine().getStatusCode();
            // Any status outside 200-299, e.g. 404 or 500, is raised as an error; the handler
            // below catches this exception and wraps it again, so callers find it as the cause.
            if (statusCode < 200 || statusCode >= 300) {
                throw new RuntimeException("Ollama API returned status " + statusCode + ": " + responseBody);
            }

            // 解析响应
            return parseResponse(responseBody);

        } catch (Exception e) {
            log.error("Error calling Ollama API", e);
            throw new RuntimeException("Failed to call Ollama API: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean supportsFunctionCalling() {
        // Always reports true; the configured model is not checked for tool support.
        return true;
    }

    private LLMResponse parseResponse(String responseBody) {
        try {
            JsonNode root = objectMapper.readTree(responseBody);

            LLMResponse.LLMResponseBuilder builder = LLMResponse.builder();

            // Ollama 格式：{"model": "...", "message": {...}, "done": true}
            if (root.has("model")) {
                builder.model(root.get("model").asText());
            }

            JsonNode messageNode = root.get("message");
            // Without a message node the response carries only the model, and no choices are set.
            if (messageNode != null) {
                LLMResponse.Message.MessageBuilder msgBuilder = LLMResponse.Message.builder();

                // A missing role defaults to "assistant" and missing content to an empty string,
                // never null.
                msgBuilder.role(messageNode.has("role") ? messageNode.get("role").asText() : "assistant");
                msgBuilder
                    .content(messageNode.has("content") ? messageNode.get("content").asText() : "");

                // 解析工具调用
                JsonNode toolCallsNode = messageNode.get("tool_calls");
                // A tool_calls field that is absent or not an array leaves the message's toolCalls
                // unset.
                if (toolCallsNode != null && toolCallsNode.isArray()) {
                    List<LLMResponse.ToolCall> toolCalls = new ArrayList<>(8);
                    for (JsonNode tcNode : toolCallsNode) {
                        LLMResponse.ToolCall.ToolCallBuilder tcBuilder = LLMResponse.ToolCall.builder();

                        // 某些模型可能不返回 id，生成一个默认值
                        tcBuilder
                            .id(tcNode.has("id") ? tcNode.get("id").asText() : generateToolCallId());
                        tcBuilder.type(tcNode.has("type") ? tcNode.get("type").asText()
                            : "function");

                        JsonNode funcNode = tcNode.get("function");
                        // A tool call without a function object is still added, with its function
                        // left unset.
                        if (funcNode != null) {
                            // arguments 可能是字符串或对象，需要统一转为字符串
                            String argumentsStr = "{}";
                            // Either form ends as text, so the object {"a":1} becomes the string
                            // {"a":1}, and a missing field becomes "{}"; callers always receive a
                            // JSON string.
                            if (funcNode.has("arguments")) {
                                JsonNode argsNode = funcNode.get("arguments");
                                if (argsNode.isTextual()) {
                                    // 已经是字符串，直接使用
                                    argumentsStr = argsNode.asText();
                                } else {
                                    // 是对象，转换为 JSON 字符串
                                    argumentsStr = argsNode.toString();
                                }
                            }
                            LLMResponse.FunctionCall fc = LLMResponse.FunctionCall.builder()
                                .name(funcNode.has("name") ? funcNode.get("name").asText() : "")
                                .arguments(argumentsStr).build();
                            tcBuilder.function(fc);
                        }

                        toolCalls.add(tcBuilder.build());
                    }
                    msgBuilder.toolCalls(toolCalls);
                }

                LLMResponse.Message message = msgBuilder.build();

                // The reply becomes one choice at index 0; finishReason is "stop" only when done
                // is true, and null otherwise.
                builder.choices(Collections.singletonList(LLMResponse.Choice.builder().index(0)
                    .message(message)
                    .finishReason(root.has("done") && root.get("done").asBoolean() ? "stop" : null)
                    .build()));
            }

            return builder.build();

        } catch (Exception e) {
            // Malformed JSON ends here; when reached from chatWithTools, that method's handler
            // wraps this exception a second time.
            log.error("Error parsing Ollama response", e);
            throw new RuntimeException("Failed to parse Ollama response: " + e.getMessage(), e);
        }
    }

    /**
     * 生成工具调用 ID
     * 某些 Ollama 模型可能不返回 id，需要生成一个默认值
     * 
     * @return 生成的工具调用 ID
     */
    private String generateToolCallId() {
        // The id is "call_" followed by a random UUID, so ids stay distinct within one reply.
        return "call_" + UUID.randomUUID();
    }
}
