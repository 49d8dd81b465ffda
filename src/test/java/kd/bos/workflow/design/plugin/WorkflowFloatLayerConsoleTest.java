/*
 * Seeds a task, its history activity, a bill, the bill's entity and a bill summary config. They
 * are linked by process instance 5211, activity UserTask_1 and summary number FL_SUM. The test
 * then opens the flowchart, opens the float layer on that node and clicks the bill count. The
 * layer has to find the bill through the history activity's business key and entity number and
 * show it with the summary's fields. Seeded rows are removed by id afterwards, so other rows in
 * the shared tables stay.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The business-flow float layer lists the node's bills by its bill summary; the bill count opens them as a list on the flowchart. */
class WorkflowFloatLayerConsoleTest {

    @AfterEach
    void clear() {
        // Rows are deleted by id rather than by clearing wf_task, wf_hiactinst and
        // bos_entityobject, which leaves any other rows in those tables in place.
        MemoryStore.delete("wf_task", new QFilter[] {new QFilter("id", "=", 5311L)});
        MemoryStore.delete("wf_hiactinst", new QFilter[] {new QFilter("id", "=", 5511L)});
        MemoryStore.table("wf_mbillsummary_cfg").clear();
        MemoryStore.table("er_tripbill").clear();
        MemoryStore.delete("bos_entityobject", new QFilter[] {new QFilter("id", "=", "er_tripbill")});
    }

    @Test
    void billCountOpensTheNodesBillsOnTheFlowchart() throws Exception {
        save("wf_task", "{\"id\":5311,\"taskdefinitionkey\":\"UserTask_1\",\"name\":\"Collect\",\"processinstanceid\":5211,"
            + "\"floatlayerbillsummary\":\"FL_SUM\"}");
        // The summary lists one field, billno, which the layer shows as column value0.
        save("wf_mbillsummary_cfg", "{\"id\":5411,\"number\":\"FL_SUM\",\"entryentity\":[{\"fieldkey\":\"billno\"}]}");
        // The business key is the string "8401" while the bill id is numeric, so the layer must
        // match the two across types.
        save("wf_hiactinst", "{\"id\":5511,\"processinstanceid\":5211,\"activityid\":\"UserTask_1\",\"businesskey\":\"8401\","
            + "\"entitynumber\":\"er_tripbill\"}");
        save("er_tripbill", "{\"id\":8401,\"billno\":\"TRIP-8401\"}");
        save("bos_entityobject", "{\"id\":\"er_tripbill\",\"number\":\"er_tripbill\",\"name\":\"Trip bill\"}");
        // The flowchart is opened first, so the float layer has a parent to show the bill list in.
        List<String> lines = ConsoleRun.run("open bpm_viewflowchart",
            "open bpm_floatlayertpl_default procInstId=\"5211\" cellId=\"UserTask_1\"", "click billnum");
        String text = ConsoleRun.text(lines);
        // One bill is found, so the count reads 1 and row 0 shows its bill number.
        assertTrue(text.contains("setValue value0 TRIP-8401 0") && text.contains("setText billnum 共 1 张"), text);
        // The bill list is shown by the flowchart page, whose output lines carry its form id
        // prefix; the bill id is passed as a string.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[bpm_viewflowchart-") && l.contains("showForm er_tripbill {\"billIds\":[\"8401\"]}")), text);
        // The layer closes itself after opening the list.
        assertTrue(text.endsWith("close"), text);
    }

    private static void save(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }
}
