/*
 * Opens the batch handling page on one to-do and checks that its embedded bill list hides the
 * toolbar, the filter container and the left split panel. Before opening, the test stores the bill
 * row and an appnumber process variable for the process. MemoryStore is cleared after each test.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The bill list embedded in the batch handling page shows the bills bare: no toolbar, filters or left panel. */
class BatchTaskHandleBillListConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void embeddedBillListHidesToolbarFiltersAndLeftPanel() throws Exception {
        MemoryStore.save("er_dailyreimbursebill", MemoryStore.fromJson("er_dailyreimbursebill",
            JSONObject.parseObject("{\"id\":100000800001,\"billno\":\"BX-0001\"}")));
        MemoryStore.save("wf_variableinstance", MemoryStore.fromJson("wf_variableinstance",
            JSONObject.parseObject("{\"id\":1,\"processinstanceid\":100000900001,\"name\":\"appnumber\",\"textvalue\":\"er\"}")));
        // businessKeyToTaskId is keyed by entity|definition id|node key and maps each bill id to
        // its task id; taskIdToBusinessKey maps the other way.
        List<String> lines = ConsoleRun.run("open wf_batchtask_handle batchTaskIds=\"100000700001\" taskIdToBusinessKey={\"100000700001\":\"100000800001\"}"
            + " businessKeyToTaskId={\"er_dailyreimbursebill|100000950001|AuditTask1\":{\"100000800001\":100000700001}}");
        // Lines from the embedded list start with a bracketed tag made of the bill entity's number
        // and a dash. That tag separates them from the parent page's own lines.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[er_dailyreimbursebill-") && l.endsWith("setVisible false [toolbarap,filtercontainerap]")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[er_dailyreimbursebill-") && l.endsWith("hidePanel splitcontainerap left true")), lines.toString());
    }
}
