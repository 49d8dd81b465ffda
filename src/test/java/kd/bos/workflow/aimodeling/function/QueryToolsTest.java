/*
 * Calls the read-only query tools through the agent on the fixture model. For searchBaseData it
 * also checks which tools the agent offers in a turn, since that depends on the turns before.
 */
package kd.bos.workflow.aimodeling.function;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.aimodeling.AgentTools;
import kd.bos.workflow.aimodeling.agent.BpmnAgentFactory;

/** queryPrompt, queryNodePropertyList, queryNodesPropValue and searchBaseData. */
class QueryToolsTest extends AgentTools {

    /**
     * The store is shared by all tests, so the user saved for the search must not leak into
     * others.
     */
    @AfterEach
    void clearUsers() {
        MemoryStore.table("bos_user").clear();
    }

    @Test
    void queryPromptAddsAttributesToTheSession() {
        // Besides its short success reply, queryPrompt must leave the AuditTask property
        // description in the session history as a system message, where later turns can see it.
        assertTrue(ask("queryPrompt", "{\"nodeType\":\"AuditTask\"}").getMessage().contains("获取节点完整属性成功"));
        assertTrue(BpmnAgentFactory.getInstance().getSessionManager().getOrCreate(sessionId).getMessageHistory().stream()
                .anyMatch(m -> "system".equals(m.getRole()) && m.getContent().contains("审批节点（AuditTask）属性")));
    }

    @Test
    void queryNodePropertyListListsProperties() {
        assertTrue(ask("queryNodePropertyList", "{\"nodeType\":\"AuditTask\"}").getMessage().contains("审批节点（AuditTask）的属性清单"));
    }

    @Test
    void queryNodesPropValueReadsTheNode() {
        String reply = ask("queryNodesPropValue", "{\"targetNodeIds\":[\"P_Audit\"],\"propertyNames\":[\"number\"]}").getMessage();
        // The number property of P_Audit is its own id, which shows the query read the live model.
        assertTrue(reply.contains("\"number\":\"P_Audit\""), reply);
    }

    @Test
    void searchBaseDataFindsPerson() {
        // The same enabled user record as in ParticipantToolsTest, with numeric id 7.
        MemoryStore.save("bos_user", MemoryStore.fromJson("bos_user", JSON.parseObject(
                "{\"id\":7,\"number\":\"zs\",\"name\":\"Zhang San\",\"enable\":true,\"isforbidden\":false}")));
        // The agent's tool selection offers searchBaseData only along with queryNodesPropValue: asked alone, it is not called.
        assertFalse(ask("searchBaseData", "{\"keyword\":\"Zhang\",\"dataType\":\"person\"}").getMessage().contains("Zhang San"));
        // This turn is here only for its effect on the session: after it, searchBaseData is among
        // the offered tools.
        ask("queryNodesPropValue", "{\"targetNodeIds\":[\"P_Audit\"],\"propertyNames\":[\"participant\"]}");
        String reply = ask("searchBaseData", "{\"keyword\":\"Zhang\",\"dataType\":\"person\"}").getMessage();
        // The id comes back as a string next to the matched name.
        assertTrue(reply.contains("\"id\":\"7\",\"name\":\"Zhang San\""), reply);
    }
}
