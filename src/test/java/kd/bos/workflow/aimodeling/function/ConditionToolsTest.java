/*
 * Drives five condition tools through the agent against P_Audit in the small model and checks the
 * flag or setting each one writes to the AuditTask. For tools that send cards, it also checks that
 * the first card's first action carries the tool's own event name. Each test gets a fresh model,
 * so settings carry over only within a test that calls a tool twice.
 */
package kd.bos.workflow.aimodeling.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.aimodeling.AgentTools;
import kd.bos.workflow.bpmn.model.AuditTask;
import kd.bos.workflow.bpmn.model.BatchApproveModel;
import kd.bos.workflow.bpmn.model.BatchRejectModel;

/** setAutoAuditCondition, setBatchApproveCondition, setBatchRejectCondition, setExpireControl and setAuditPoint. */
class ConditionToolsTest extends AgentTools {

    /**
     * A shared argument prefix naming the target node; each test appends its own fields inside the
     * braces.
     */
    private static final String NODE = "\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\"";

    private AuditTask audit() {
        return (AuditTask) model.getFlowElement("P_Audit");
    }

    private String cardEvent() {
        // Throws if no card or action was sent, so it also checks that the call produced at least
        // one card with an action.
        return cards.get(0).getJSONArray("actions").getJSONObject(0).getString("eventName");
    }

    @Test
    void setAutoAuditConditionSetsFlagAndShowsConditionCard() {
        askWithCards("setAutoAuditCondition", "{" + NODE + ",\"autoAuditWhenMatch\":true}");
        // askWithCards is used even when only the flag matters, so cards is filled for cardEvent.
        assertTrue(audit().getAutoAudit().isAutoAuditWhenMatch());
        assertEquals("setAutoAuditCondition", cardEvent());
    }

    @Test
    void setBatchApproveConditionSetsFlag() {
        askWithCards("setBatchApproveCondition", "{" + NODE + ",\"batchApprove\":true}");
        assertTrue(((BatchApproveModel) audit().getBatchApprove()).isBatchApprove());
        assertEquals("setBatchApproveCondition", cardEvent());
    }

    @Test
    void setBatchRejectConditionSetsFlag() {
        askWithCards("setBatchRejectCondition", "{" + NODE + ",\"batchReject\":true}");
        assertTrue(((BatchRejectModel) audit().getBatchReject()).isBatchReject());
        assertEquals("setBatchRejectCondition", cardEvent());
    }

    @Test
    void setExpireControlSetsDeadline() {
        // The agent's reply is the assertion message, so a failure shows what the agent said.
        String reply = ask("setExpireControl", "{" + NODE + ",\"mode\":\"direct\",\"expirebtn\":true,\"timeUnit\":\"h\",\"expireTime\":\"24\"}").getMessage();
        assertEquals("24", audit().getExpireModel().getExpireTime(), reply);
    }

    @Test
    void setExpireControlAddingAStrategyKeepsTheTimeUnit() {
        // The first call sets d as the unit. The second sends only a strategy list, and the test
        // checks that one time control now exists and that the unit from the first call is still
        // d.
        ask("setExpireControl", "{" + NODE + ",\"mode\":\"direct\",\"timeUnit\":\"d\",\"expireTime\":\"3\"}");
        String reply = ask("setExpireControl", "{" + NODE + ",\"mode\":\"direct\",\"timeControls\":[{\"duration\":1}]}").getMessage();
        assertEquals(1, audit().getExpireModel().<List<?>>getTimeControls().size(), reply);
        assertEquals("d", audit().getExpireModel().getTimeUnit(), reply);
    }

    @Test
    void setAuditPointShowsCard() {
        // Guide mode ends the turn with finish reason request_user instead of stop, and it still
        // sends a card.
        assertEquals("request_user", askWithCards("setAuditPoint", "{" + NODE + ",\"mode\":\"guide\"}").getFinishReason());
        assertEquals("setAuditPoint", cardEvent());
    }
}
