/*
 * Tests drive the agent tools through the inherited ask and askWithCards calls, each with a JSON
 * argument string built around the audit node, then read back the P_Audit user task in the shared
 * model or the first card the call produced. Direct mode changes the node itself, while guide mode
 * returns a card whose action names the tool. Guide mode ends with request_user for circulate and
 * auto-coordinate, but with stop for message notification.
 */
package kd.bos.workflow.aimodeling.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.aimodeling.AgentTools;
import kd.bos.workflow.aimodeling.agent.AgentResponse;
import kd.bos.workflow.bpmn.model.MessageSendModel;
import kd.bos.workflow.bpmn.model.UserTask;

/** setParticipant, setDecisionOptions, setCirculate, setAutoCoordinate, setMessageNotification and setDisplayInfo. */
class ParticipantToolsTest extends AgentTools {

    /**
     * A JSON fragment without braces, so each call wraps it as "{" + NODE + ",...}" and appends
     * its own fields.
     */
    private static final String NODE = "\"nodeId\":\"P_Audit\",\"nodeName\":\"Audit\"";

    private UserTask audit() {
        // The cast assumes P_Audit is a UserTask in the model, and a ClassCastException fails the
        // test otherwise.
        return (UserTask) model.getFlowElement("P_Audit");
    }

    private String cardEvent() {
        // Only the first card's first action is read, and a call that produced no card fails here
        // with an exception.
        JSONObject action = cards.get(0).getJSONArray("actions").getJSONObject(0);
        // Checks that the card targets the audit node before returning the event name the caller
        // compares with the tool name.
        assertEquals("P_Audit", action.getJSONObject("eventData").getString("nodeId"));
        return action.getString("eventName");
    }

    @AfterEach
    void clearUsers() {
        // Users saved by one test must not match names asked for in another.
        MemoryStore.table("bos_user").clear();
    }

    @Test
    void setParticipantFindsThePersonByName() {
        MemoryStore.save("bos_user", MemoryStore.fromJson("bos_user", JSON.parseObject(
                "{\"id\":7,\"number\":\"zs\",\"name\":\"Zhang San\",\"enable\":true,\"isforbidden\":false}")));
        // Only part of the name is given, yet the reply must name "Zhang San", so the person is
        // found by a partial name.
        AgentResponse r = ask("setParticipant", "{" + NODE + ",\"mode\":\"direct\",\"participants\":[{\"type\":\"person\",\"name\":\"Zhang\"}]}");
        assertTrue(r.getMessage().contains("Zhang San"), r.getMessage());
        // The participant's value is the user id as a string, here "7" from the saved row.
        assertEquals("7", audit().getParticipant().getParticipant().get(0).getValue());
        // An update whose new person is not found keeps the participant it was to replace.
        long id = audit().getParticipant().getParticipant().get(0).getId();
        // The update names the existing participant by its id, so a found person would have
        // replaced it.
        r = ask("setParticipant", "{" + NODE + ",\"operation\":\"update\",\"targetParticipantIds\":[" + id
                + "],\"participants\":[{\"type\":\"person\",\"name\":\"Nobody\"}]}");
        // A size of 1 shows the old participant was neither removed nor joined by an empty entry.
        assertEquals(1, audit().getParticipant().getParticipant().size(), r.getMessage());
        assertEquals("7", audit().getParticipant().getParticipant().get(0).getValue());
    }

    @Test
    void setDecisionOptionsAddsOption() {
        ask("setDecisionOptions", "{" + NODE + ",\"mode\":\"direct\",\"action\":\"add\",\"decisionOptions\":[{\"name\":\"Pass\",\"auditType\":\"approve\"}]}");
        // anyMatch is used because the node may already hold other options.
        assertTrue(audit().getDecisionOptions().stream().anyMatch(o -> "Pass".equals(o.getName())));
    }

    @Test
    void setCirculateShowsCard() {
        assertEquals("request_user", askWithCards("setCirculate", "{" + NODE + ",\"mode\":\"guide\"}").getFinishReason());
        assertEquals("setCirculate", cardEvent());
    }

    @Test
    void setAutoCoordinateShowsCard() {
        assertEquals("request_user", askWithCards("setAutoCoordinate", "{" + NODE + ",\"mode\":\"guide\"}").getFinishReason());
        assertEquals("setAutoCoordinate", cardEvent());
    }

    @Test
    void setMessageNotificationShowsCardWithoutStopping() {
        assertEquals("stop", askWithCards("setMessageNotification", "{" + NODE + ",\"mode\":\"guide\"}").getFinishReason());
        assertEquals("setMessageNotification", cardEvent());
    }

    @Test
    void setMessageNotificationUpdateKeepsTheMessageType() {
        ask("setMessageNotification", "{" + NODE + ",\"mode\":\"direct\",\"messagetype\":\"todo\"}");
        // The test keeps this object and later reads it again, so the update has to change this
        // same instance for the asserts to pass.
        MessageSendModel msg = audit().<List<MessageSendModel>>getOutMsg().get(0);
        String reply = ask("setMessageNotification", "{" + NODE + ",\"mode\":\"direct\",\"messageId\":\"" + msg.getId()
                + "\",\"content\":\"Please check\"}").getMessage();
        assertEquals("Please check", msg.getContent(), reply);
        assertEquals("todo", msg.getMessagetype(), reply);
    }

    @Test
    void setDisplayInfoSetsParticipantDisplay() {
        // No mode is passed here, unlike the other direct calls.
        ask("setDisplayInfo", "{" + NODE + ",\"displayInfo\":\"dept and post\"}");
        assertEquals("dept and post", audit().getParticipant().getDisplayInfo());
    }
}
