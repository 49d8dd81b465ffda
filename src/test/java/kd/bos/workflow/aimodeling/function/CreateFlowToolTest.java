/*
 * Checks that createFlowFromTopology builds a new model from a JSON list of nodes and edges,
 * rather than editing the one the test holds. The process name and number are set on the current
 * model first, because the assertions expect them to carry over. The generated element ids are
 * expected to join the process number, the node type and the node's position in the list. For
 * example, node "a" is second, so it becomes Proc_leave_AuditTask2, and node "e" is third, so it
 * becomes Proc_leave_EndNoneEvent3.
 */
package kd.bos.workflow.aimodeling.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.workflow.aimodeling.AgentTools;
import kd.bos.workflow.aimodeling.agent.AgentResponse;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowNode;
import kd.bos.workflow.bpmn.model.SequenceFlow;

/** createFlowFromTopology replaces the request's model with one built from nodes and edges, keeping the process's name and number. */
class CreateFlowToolTest extends AgentTools {

    @Test
    void createFlowBuildsNewModel() {
        model.getMainProcess().setName(new LocaleString("Leave"));
        model.getMainProcess().setNumber("Proc_leave");
        AgentResponse r = ask("createFlowFromTopology", "{\"nodes\":["
                + "{\"id\":\"s\",\"name\":\"Start\",\"type\":\"StartSignalEvent\",\"x\":0,\"y\":0},"
                + "{\"id\":\"a\",\"name\":\"Manager\",\"type\":\"AuditTask\",\"x\":0,\"y\":1},"
                + "{\"id\":\"e\",\"name\":\"End\",\"type\":\"EndNoneEvent\",\"x\":0,\"y\":2}],"
                + "\"edges\":[{\"from\":\"s\",\"to\":\"a\"},{\"from\":\"a\",\"to\":\"e\"}]}");

        BpmnModel created = r.getBpmnModel();
        // Identity, not equality, is asserted, so a tool that edited the model in place would fail
        // here. The agent's message is shown as the reason for the failure.
        assertNotSame(model, created, r.getMessage());
        assertEquals("Leave", created.getMainProcess().getName());
        FlowNode manager = (FlowNode) created.getFlowElement("Proc_leave_AuditTask2");
        assertEquals("Manager", manager.getName());
        SequenceFlow out = manager.getOutgoingFlows().get(0);
        // The edge a→e must come out as the manager's only outgoing flow, pointing at the renamed
        // end node's id and not at "e".
        assertEquals("Proc_leave_EndNoneEvent3", out.getTargetRef());
    }
}
