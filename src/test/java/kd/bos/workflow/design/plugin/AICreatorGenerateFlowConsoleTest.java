/*
 * Runs the AI creator page through its custom events. generateFlow is fired with a full draft, and
 * selectCategory, selectOrg and selectBill are each answered by a select or callback command. Each
 * test checks the console text. The generate test also reads the wf_model table, which the
 * AfterEach empties so the model it creates reaches no later test.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The AI creator: the bill and category pickers' answers go to the page; "generate" saves the confirmed draft as a model with its approval node and opens it in the designer. */
class AICreatorGenerateFlowConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_model").clear();
    }

    @Test
    void draftIsSavedAndOpensInTheDesigner() throws Exception {
        // Clearing before the run as well as after keeps the single-model count below independent
        // of rows left by any earlier test.
        MemoryStore.table("wf_model").clear();
        JSONObject data = JSON.parseObject("{\"basicInfo\":{\"processName\":\"Leave\",\"processCode\":\"Proc_leave\",\"entraBill\":\"wf_leavebill\","
            + "\"entraBillId\":\"LEAVE01\",\"entraBillName\":\"Leave bill\",\"orgUnitId\":\"100000\"},"
            + "\"nodeConfig\":{\"nodes\":[{\"id\":\"n1\",\"name\":\"Manager\",\"type\":\"AuditTask\"}]},"
            + "\"edges\":[{\"source\":\"start\",\"target\":\"n1\"},{\"source\":\"n1\",\"target\":\"end\"}]}");
        // JSONObject(true) keeps insertion order, so eventName is serialised before eventData.
        JSONObject event = new JSONObject(true);
        event.put("eventName", "generateFlow");
        event.put("eventData", data);
        List<String> lines = ConsoleRun.run("open wf_ai_creator",
            "custom aicreator fireCustomEvent " + JSON.toJSONString(Collections.singletonList(event.toJSONString())));
        String text = ConsoleRun.text(lines);
        // The model is found by the draft's processCode, which must become its key; exactly one
        // match shows a single save.
        List<DynamicObject> models = MemoryStore.find("wf_model", new QFilter[] {new QFilter("key", "=", "Proc_leave")});
        assertEquals(1, models.size(), text);
        assertEquals("Proc_leave", models.get(0).getString("key"));
        // Finding the node name Manager in resources shows the draft's approval node was written
        // into the saved model.
        assertTrue(String.valueOf(models.get(0).get("resources")).contains("Manager"), String.valueOf(models.get(0).get("resources")));
        // The designer must be opened with the new row's primary key, which ties the showForm line
        // to the model just saved.
        assertTrue(text.contains("showForm ide_workflowdesigner") && text.contains(String.valueOf(models.get(0).getPkValue())), text);
        // The creator's last action must be closing itself, after it has opened the designer.
        assertTrue(text.endsWith("close"), text);
    }

    /** The category picker lists data/'s process categories; the one picked goes to the page with its name. */
    @Test
    void pickedCategoryGoesToThePage() throws Exception {
        // The commands run in turn: fire the event, let the picker show, pick a row, then close
        // the picker. The result line must come last, after that close.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_ai_creator",
            "custom aicreator fireCustomEvent [\"{\\\"eventName\\\":\\\"selectCategory\\\"}\"]", "shown", "select 100000990001", "close"));
        assertTrue(text.endsWith("setData aicreator {\"eventName\":\"selectCategoryResult\",\"id\":\"100000990001\",\"name\":\"Processes\"}"), text);
    }

    /** The org picker lists data/'s admin orgs (its org rows); the one picked goes to the page with its number and name. */
    @Test
    void pickedOrgGoesToThePage() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_ai_creator", "custom aicreator fireCustomEvent "
            + "[\"{\\\"eventName\\\":\\\"selectOrg\\\",\\\"eventData\\\":{\\\"entraBill\\\":\\\"er_dailyreimbursebill\\\"}}\"]",
            "shown", "select 100000", "close"));
        assertTrue(text.endsWith("setData aicreator {\"eventName\":\"selectOrgResult\",\"id\":\"100000\",\"number\":\"HQ\",\"name\":\"Head office\"}"), text);
    }

    @Test
    void pickedBillGoesToThePage() throws Exception {
        JSONObject event = new JSONObject(true);
        event.put("eventName", "selectBill");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_ai_creator",
            "custom aicreator fireCustomEvent " + JSON.toJSONString(Collections.singletonList(event.toJSONString())),
            "callback selectBillCallback {\"id\":\"LEAVE01\",\"number\":\"wf_leavebill\",\"name\":\"Leave bill\"}"));
        // The bill picker must be opened with selectBillCallback. The callback command then
        // answers it with the chosen bill, which is echoed to the page unchanged.
        assertTrue(text.contains("callback=selectBillCallback"), text);
        assertTrue(text.endsWith("setData aicreator {\"eventName\":\"selectBillResult\",\"id\":\"LEAVE01\",\"number\":\"wf_leavebill\",\"name\":\"Leave bill\"}"),
            text);
    }
}
