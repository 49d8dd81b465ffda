package kd.bos.workflow.aimodeling.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.stub.llm.LLMStandInServer;
import kd.bos.workflow.aimodeling.SmallModels;
import kd.bos.workflow.aimodeling.config.LLMConfig;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowNode;

/** The agent loop calls addNode with the arguments the LLM stand-in sends, then answers in text. */
class BpmnAgentTest {

    private static LLMStandInServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new LLMStandInServer();
        server.start(0);
        System.setProperty(LLMConfig.LOCAL_BASE_URL_PROPERTY, server.baseUrl());
    }

    @AfterAll
    static void stop() {
        System.clearProperty(LLMConfig.LOCAL_BASE_URL_PROPERTY);
        server.stop();
    }

    @Test
    void agentLoopCallsToolWithStandInArguments() {
        BpmnModel model = SmallModels.startAuditEnd();
        AgentRequest request = AgentRequest.builder()
                .setSessionId("page-agent-test")
                .setModelProvider("glm")
                .setBpmnModel(model)
                .setUserMessage("addNode {\"sourceNodeId\":\"P_Audit\",\"targetNodeId\":\"P_End\",\"relation\":\"SERIAL\","
                        + "\"nodeDef\":{\"type\":\"AuditTask\",\"name\":\"Finance\"}}")
                .build();

        // A new agent is created for the single request, and the request carries the model that
        // the tool changes in place.
        AgentResponse response = BpmnAgentFactory.getInstance().create().handleUserRequest(request);

        assertTrue(response.isSuccess(), response.getMessage());
        // stop matches this class's description of the loop ending in a text answer after running
        // the tool.
        assertEquals("stop", response.getFinishReason());
        assertTrue(response.isRefreshCtr());
        // The added node's id is not known in advance, so it is found as the target of P_Audit's
        // first outgoing flow after the serial insert.
        String addedId = ((FlowNode) model.getFlowElement("P_Audit")).getOutgoingFlows().get(0).getTargetRef();
        FlowNode added = (FlowNode) model.getFlowElement(addedId);
        assertNotNull(added);
        assertEquals("Finance", added.getName());
    }
}
