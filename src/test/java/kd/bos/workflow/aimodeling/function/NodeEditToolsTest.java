/*
 * Calls the node and flow editing tools through the agent against the inherited fixture model,
 * then inspects that same model object to see the change. The assertions assume the fixture chain
 * P_Start → P_Audit → P_End, with P_Audit holding a single outgoing flow.
 */
package kd.bos.workflow.aimodeling.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.aimodeling.AgentTools;
import kd.bos.workflow.aimodeling.agent.AgentResponse;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.SequenceFlow;

/** updateNode, deleteNode, updateProcess, syncNodeProperties, updateSequence and requestUser through the agent loop. */
class NodeEditToolsTest extends AgentTools {

    /**
     * Fetches an element by id and casts it to FlowNode, so it is meant only for ids of nodes and
     * never of flows.
     */
    private FlowNode node(String id) {
        return (FlowNode) model.getFlowElement(id);
    }

    @Test
    void updateNodeRenames() {
        AgentResponse r = ask("updateNode", "{\"targetNodeId\":\"P_Audit\",\"nodeDef\":{\"type\":\"AuditTask\",\"name\":\"Boss\"}}");
        // The refresh flag must be set, so the designer redraws after the rename.
        assertTrue(r.isRefreshCtr(), r.getMessage());
        assertEquals("Boss", node("P_Audit").getName());
    }

    @Test
    void deleteNodeReconnects() {
        ask("deleteNode", "{\"targetNodeId\":\"P_Audit\"}");
        assertNull(model.getFlowElement("P_Audit"));
        // Deleting the middle node must not leave the start node dangling: its first outgoing flow
        // now leads straight to P_End.
        assertEquals("P_End", node("P_Start").getOutgoingFlows().get(0).getTargetRef());
    }

    @Test
    void updateProcessRenames() {
        AgentResponse r = ask("updateProcess", "{\"processDef\":{\"name\":\"Expense flow\"}}");
        assertEquals("Expense flow", model.getMainProcess().getName(), r.getMessage());
    }

    @Test
    void syncNodePropertiesCopies() {
        // A serial add between P_Audit and P_End gives the target node needed for the sync below.
        ask("addNode", "{\"sourceNodeId\":\"P_Audit\",\"targetNodeId\":\"P_End\",\"relation\":\"SERIAL\","
                + "\"nodeDef\":{\"type\":\"AuditTask\",\"name\":\"Finance\"}}");
        // The id of the new node is generated, so it is read from where it was inserted: the
        // target of P_Audit's first outgoing flow.
        String added = node("P_Audit").getOutgoingFlows().get(0).getTargetRef();
        // The documentation is set on the source only after the add, so the new node can have it
        // only through the sync.
        node("P_Audit").setDocumentation("check the amount");

        AgentResponse r = ask("syncNodeProperties", "{\"sourceNodeId\":\"P_Audit\",\"targetNodeIds\":[\"" + added
                + "\"],\"propertyNames\":[\"documentation\"]}");

        assertEquals("check the amount", node(added).getDocumentation(), r.getMessage());
    }

    @Test
    void updateSequenceNamesFlowAndShowsConditionCard() {
        SequenceFlow flow = node("P_Audit").getOutgoingFlows().get(0);
        AgentResponse r = askWithCards("updateSequence", "{\"targetFlowId\":\"" + flow.getId() + "\",\"name\":\"approved\"}");
        assertEquals("request_user", r.getFinishReason());
        assertEquals("approved", flow.getName());
        // Naming a flow succeeds, but its condition is left to the user: the card's button opens
        // setSequenceCondition.
        assertEquals("setSequenceCondition", cards.get(0).getJSONArray("actions").getJSONObject(0).getString("eventName"));
    }

    @Test
    void requestUserAsksTheQuestion() {
        // The question becomes the reply message itself, and the turn ends waiting for the user's
        // answer.
        AgentResponse r = ask("requestUser", "{\"question\":\"Which node?\"}");
        assertEquals("request_user", r.getFinishReason());
        assertEquals("Which node?", r.getMessage());
    }
}
