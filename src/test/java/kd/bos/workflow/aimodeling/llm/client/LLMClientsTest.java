/*
 * Starts an LLMStandInServer on a free port and points LLMConfig at it through a system property.
 * It then builds each of the four LLM clients, initialises it, and sends it one request offering
 * two tools. The user message is a deleteNode command with JSON arguments. Every client must
 * return a deleteNode tool call with targetNodeId P_AuditTask1, both from a blocking call and from
 * a streamed one. Last, the GLM-4.6V client's file upload must return a content URL on the same
 * server.
 */
package kd.bos.workflow.aimodeling.llm.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.llm.LLMStandInServer;
import kd.bos.workflow.aimodeling.config.LLMConfig;
import kd.bos.workflow.aimodeling.llm.model.LLMRequest;
import kd.bos.workflow.aimodeling.llm.model.LLMResponse;

/** Each client makes a blocking and a streamed call with tools against the LLM stand-in. */
class LLMClientsTest {

    /**
     * Static, because one server is shared by the whole class between the BeforeAll and AfterAll
     * methods.
     */
    private static LLMStandInServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new LLMStandInServer();
        // Port 0 makes the server take a free port. baseUrl() then reports the one it got.
        server.start(0);
        System.setProperty(LLMConfig.LOCAL_BASE_URL_PROPERTY, server.baseUrl());
    }

    @AfterAll
    static void stop() {
        // The property is cleared before the server stops, so no later test is sent to a closed
        // port.
        System.clearProperty(LLMConfig.LOCAL_BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    void eachClientParsesToolCallBlockingAndStreamed() {
        LLMConfig config = new LLMConfig();
        GLMClient glm = new GLMClient(config);
        GLM46VClient glm46v = new GLM46VClient(config);
        DeepSeekClient deepSeek = new DeepSeekClient(config);
        OllamaClient ollama = new OllamaClient(config);
        // Each client is initialised before its first call.
        glm.init();
        glm46v.init();
        deepSeek.init();
        ollama.init();
        List<LLMClient> clients = Arrays.asList(glm, glm46v, deepSeek, ollama);

        List<LLMRequest.ToolDefinition> tools = Arrays.asList(tool("addNode"), tool("deleteNode"));
        LLMRequest request = LLMRequest.builder()
                .messages(Arrays.asList(
                        LLMRequest.Message.builder().role("system").content("modeler").build(),
                        LLMRequest.Message.builder().role("user")
                                .content("deleteNode {\"targetNodeId\":\"P_AuditTask1\"}").build()))
                .tools(tools)
                .build();

        for (LLMClient client : clients) {
            // The blocking call and the streamed call must both end in the same parsed tool call.
            // The provider name labels any failure.
            assertToolCall(client.getProvider(), client.chatWithTools(request, tools));
            List<String> chunks = new ArrayList<>();
            // The consumer is passed to select the streamed variant of chatWithTools.
            assertToolCall(client.getProvider(), client.chatWithTools(request, tools, chunks::add));
        }
        String url = glm46v.uploadFile("a.txt", "abc".getBytes());
        // The upload URL must have the server's base, the files path and a trailing /content.
        assertTrue(url.startsWith(server.baseUrl() + "/api/paas/v4/files/") && url.endsWith("/content"), url);
    }

    private static void assertToolCall(String provider, LLMResponse response) {
        assertTrue(response.hasToolCalls(), provider);
        // Only the first tool call is checked. Its arguments arrive as a JSON string, which is
        // parsed before the field is read.
        LLMResponse.FunctionCall call = response.getToolCallsList().get(0).getFunction();
        assertEquals("deleteNode", call.getName(), provider);
        assertEquals("P_AuditTask1", JSON.parseObject(call.getArguments()).getString("targetNodeId"), provider);
    }

    /**
     * The smallest usable tool definition: a function type, with the name reused as its
     * description and a parameter schema of just an object type.
     */
    private static LLMRequest.ToolDefinition tool(String name) {
        return LLMRequest.ToolDefinition.builder().type("function")
                .function(LLMRequest.FunctionDefinition.builder().name(name).description(name)
                        .parameters(Collections.singletonMap("type", "object")).build())
                .build();
    }
}
