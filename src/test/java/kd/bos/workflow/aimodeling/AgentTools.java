package kd.bos.workflow.aimodeling;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.llm.LLMStandInServer;
import kd.bos.workflow.aimodeling.agent.AgentRequest;
import kd.bos.workflow.aimodeling.agent.AgentResponse;
import kd.bos.workflow.aimodeling.agent.BpmnAgentFactory;
import kd.bos.workflow.aimodeling.config.LLMConfig;
import kd.bos.workflow.bpmn.model.BpmnModel;

/**
 * Base of the tool tests: the LLM stand-in answers a message naming a tool and carrying a JSON object
 * with that tool call, and the agent loop runs it on a small model.
 */
public abstract class AgentTools {

    private static LLMStandInServer server;
    /**
     * A static counter shared by all subclasses; incrementing it per instance gives each test its
     * own id, such as page-tools-1 and then page-tools-2.
     */
    private static int session;

    protected BpmnModel model = SmallModels.startAuditEnd();
    /** The designer page id of this test's session. */
    protected final String sessionId = "page-tools-" + (++session);
    /** The cards the last call sent to the front end. */
    protected final List<JSONObject> cards = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        server = new LLMStandInServer();
        server.start(0);
        System.setProperty(LLMConfig.LOCAL_BASE_URL_PROPERTY, server.baseUrl());
    }

    @AfterAll
    static void stop() {
        // The property is cleared before the server stops, so later test classes can't reach this
        // stopped server through it.
        System.clearProperty(LLMConfig.LOCAL_BASE_URL_PROPERTY);
        server.stop();
    }

    /** One blocking turn (handleUserRequest) asking for the tool with these arguments. */
    protected AgentResponse ask(String tool, String argsJson) {
        return BpmnAgentFactory.getInstance().create().handleUserRequest(request(tool, argsJson));
    }

    /** One streamed turn, collecting the cards the tool sends. */
    protected AgentResponse askWithCards(String tool, String argsJson) {
        // Cleared first so that cards holds only what this call sent.
        cards.clear();
        return BpmnAgentFactory.getInstance().create().streamUserRequest(request(tool, argsJson), chunk -> { },
                raw -> {
                    JSONObject event = JSON.parseObject(raw);
                    if ("card".equals(event.getString("type"))) {
                        cards.add(event.getJSONObject("card"));
                    }
                });
    }

    private AgentRequest request(String tool, String argsJson) {
        return AgentRequest.builder()
                .setSessionId(sessionId)
                .setModelProvider("glm")
                .setBpmnModel(model)
                .setUserMessage(tool + " " + argsJson)
                .build();
    }
}
