/*
 * Checks that AIModelingService runs a JSON list of two commands on the small start-audit-end
 * model. The first adds a Manager audit node serially between P_Audit and P_End; the second
 * renames P_Audit to Review.
 */
package kd.bos.workflow.aimodeling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.aimodeling.action.AIActionResult;
import kd.bos.workflow.bpmn.model.BpmnModel;
import kd.bos.workflow.bpmn.model.FlowNode;

class AIModelingServiceTest {

    @Test
    void executesJsonCommandListOnModel() {
        BpmnModel model = SmallModels.startAuditEnd();
        String json = "[{\"action\":\"addNode\",\"sourceNodeId\":\"P_Audit\",\"targetNodeId\":\"P_End\","
                + "\"relation\":\"SERIAL\",\"nodeDef\":{\"type\":\"AuditTask\",\"name\":\"Manager\"}},"
                + "{\"action\":\"updateNode\",\"targetNodeId\":\"P_Audit\",\"nodeDef\":{\"name\":\"Review\"}}]";

        List<AIActionResult> results = AIModelingService.getInstance().execute(json, model);

        assertEquals(2, results.size());
        // The result message is the assertion message, so a failing command explains itself.
        assertTrue(results.get(0).isSuccess(), results.get(0).getMessage());
        assertTrue(results.get(1).isSuccess(), results.get(1).getMessage());
        // The new node's id is generated, so it is read from the first result instead of being
        // assumed.
        String newId = results.get(0).getAddedNodeIds().get(0);
        FlowNode added = (FlowNode) model.getFlowElement(newId);
        assertEquals("Manager", added.getName());
        // A serial insert means P_Audit now leads to the new node and the new node leads on to
        // P_End, which these two checks trace in both directions.
        assertEquals("P_End", added.getOutgoingFlows().get(0).getTargetRef());
        assertEquals(newId, ((FlowNode) model.getFlowElement("P_Audit")).getOutgoingFlows().get(0).getTargetRef());
        assertEquals("Review", model.getFlowElement("P_Audit").getName());
    }
}
