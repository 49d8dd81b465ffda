package kd.bos.workflow.aimodeling.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.llm.LLMStandInServer;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.aimodeling.config.LLMConfig;

/** The creator turns a description into basicInfo, nodes and edges through extractFlowInfo. */
class BpmnCreatorAgentTest {

    private static LLMStandInServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new LLMStandInServer();
        server.start(0);
        System.setProperty(LLMConfig.LOCAL_BASE_URL_PROPERTY, server.baseUrl());
        // The bill id 1001 asserted below comes from this row. The expected code ER_EXPENSE_FLOW
        // matches its number er-expense in upper case, with the hyphen turned into an underscore
        // and _FLOW appended.
        MemoryStore.save("bos_entitymeta", MemoryStore.fromJson("bos_entitymeta",
                JSON.parseObject("{\"id\":1001,\"number\":\"er-expense\",\"name\":\"Expense bill\"}")));
    }

    @AfterAll
    static void stop() {
        System.clearProperty(LLMConfig.LOCAL_BASE_URL_PROPERTY);
        server.stop();
        // This clears the whole bos_entitymeta table, not only the row added above, so later
        // classes see it empty.
        MemoryStore.table("bos_entitymeta").clear();
    }

    @Test
    void parseDescriptionReturnsFlowDraft() {
        // The embedded draft has two AuditTask nodes with ids 1 and 2 and one edge from 1 to 2,
        // matching the sizes asserted below.
        String description = "Expense approval: {\"name\":\"Expense approval\",\"bill\":\"Expense\","
                + "\"nodes\":[{\"id\":\"1\",\"n\":\"Manager\",\"t\":\"AuditTask\"},{\"id\":\"2\",\"n\":\"Finance\",\"t\":\"AuditTask\"}],"
                + "\"edges\":[{\"f\":\"1\",\"to\":\"2\"}]}";

        JSONObject result = BpmnAgentFactory.getInstance().createCreatorAgent().parseDescription(description, null, null);

        assertNotNull(result);
        JSONObject basicInfo = result.getJSONObject("basicInfo");
        assertEquals("Expense approval", basicInfo.getString("processName"));
        assertEquals("ER_EXPENSE_FLOW", basicInfo.getString("processCode"));
        // The bill is checked by id, not name, so the draft's bill text must be resolved against
        // the stored row.
        assertEquals("1001", basicInfo.getJSONArray("bill").getJSONObject(0).getString("id"));
        assertEquals(2, result.getJSONArray("nodes").size());
        assertEquals(1, result.getJSONArray("edges").size());
    }
}
