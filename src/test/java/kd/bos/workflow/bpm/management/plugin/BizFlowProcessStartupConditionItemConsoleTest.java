/*
 * Runs the start-condition dialog through ConsoleRun with start items seeded from JSON. The first
 * test sets a start item's operations and condition through the callbacks of their child dialogs
 * and saves with confirm. The second test clears a previously stored condition and checks that its
 * rule row is deleted. Each test uses its own id range, since neither clears the tables.
 */
package kd.bos.workflow.bpm.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A business flow's start item gets its start operations and its start condition from their dialogs, and OK saves them. */
class BizFlowProcessStartupConditionItemConsoleTest {

    @Test
    void setsTheOperationsAndConditionOfAStartItem() throws Exception {
        MemoryStore.save("wf_bpmstartupitem", MemoryStore.fromJson("wf_bpmstartupitem", JSON.parseObject(
            "{\"id\":9981,\"procdefid\":9982,\"entitynumber\":\"er_9983\",\"entityname\":\"Claim\",\"allowstart\":true}")));
        // The callback commands stand in for the answers of the operation and condition dialogs
        // opened by the clicks before them.
        String text = ConsoleRun.text(ConsoleRun.run("open bpm_startupcondition procDefId=9982", "row startitems 0",
            "click operationname", "callback operation [{\"number\":\"submit\",\"name\":\"Submit\"},{\"number\":\"audit\",\"name\":\"Audit\"}]",
            "click startupcondition", "callback condition \"{\\\"showtext\\\":{\\\"zh_CN\\\":\\\"amount > 100\\\"},\\\"expression\\\":\\\"$amount > 100\\\"}\"",
            "click confirm"));
        // The operation picker is opened for the item's own entity, er_9983, with check-box
        // selection.
        assertTrue(text.contains("showForm wf_formoperation {\"selchexkbox\":true,\"context\":{\"processProperties\":{\"entraBill\":\"er_9983\"}}} callback=operation"), text);
        // Two picked operations become comma-joined numbers and names on row 0, in the order
        // picked.
        assertTrue(text.contains("setValue operation submit,audit 0\nsetValue operationname Submit,Audit 0"), text);
        // condruleid "0" shows the item had no stored rule yet when the condition page opened.
        assertTrue(text.contains("showForm wf_conditionrule_update {\"condruleid\":\"0\",\"entityNumber\":\"er_9983\",\"type\":\"bpmProcStartUp\""), text);
        // The condition text lands on the row before confirm closes the dialog, and close is the
        // final output.
        assertTrue(text.endsWith("setValue startupcondition amount > 100 0\nclose"), text);
        List<DynamicObject> items = MemoryStore.find("wf_bpmstartupitem", new QFilter[] {new QFilter("procdefid", "=", 9982L)});
        // The saved item keeps the joined numbers, so confirm persisted what the callback set.
        assertEquals("submit,audit", items.get(0).getString("operation"), items.toString());
    }

    @Test
    void clearingAPickedConditionDeletesTheStoredRule() throws Exception {
        // Rule 9995 is linked to the item below through conditionid, as the condition already
        // picked before this session.
        MemoryStore.save("wf_conditionalrule", MemoryStore.fromJson("wf_conditionalrule", JSON.parseObject("{\"id\":9995,\"expression\":\"$amount > 50\"}")));
        MemoryStore.save("wf_bpmstartupitem", MemoryStore.fromJson("wf_bpmstartupitem", JSON.parseObject(
            "{\"id\":9991,\"procdefid\":9992,\"entitynumber\":\"er_9993\",\"entityname\":\"Claim\",\"allowstart\":true,"
                + "\"conditionid\":9995,\"condshowtext\":\"amount > 50\"}")));
        // A new condition is picked and then the field is emptied. The empty value, not the new
        // pick, is what confirm has to save.
        String text = ConsoleRun.text(ConsoleRun.run("open bpm_startupcondition procDefId=9992", "row startitems 0", "click startupcondition",
            "callback condition \"{\\\"showtext\\\":{\\\"zh_CN\\\":\\\"amount > 100\\\"},\\\"expression\\\":\\\"$amount > 100\\\"}\"",
            "set startupcondition \"\" 0", "click confirm"));
        assertTrue(text.endsWith("close"), text);
        DynamicObject item = MemoryStore.find("wf_bpmstartupitem", new QFilter[] {new QFilter("procdefid", "=", 9992L)}).get(0);
        // Clearing resets conditionid to 0, and the old rule 9995 must be gone from
        // wf_conditionalrule.
        assertEquals(0L, item.getLong("conditionid"), item.toString());
        assertTrue(MemoryStore.find("wf_conditionalrule", new QFilter[] {new QFilter("id", "=", 9995L)}).isEmpty(), text);
    }
}
