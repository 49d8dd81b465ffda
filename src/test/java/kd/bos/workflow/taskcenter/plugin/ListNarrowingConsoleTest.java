/*
 * Opens the batch task page with task 700001 mapped to bill key 800001 and lists its claim bills,
 * then opens the wf app's exception list and lists it. The bill rows and exception rows named in
 * the checks are not seeded here. Each list must hold exactly one row: BX-0001 but not BX-0002,
 * and D-audit but neither D-biz nor D-nocode.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Lists show what their plugins narrow them to: the batch page's bills by link query ids, the wf app's exceptions by data permission filters. */
class ListNarrowingConsoleTest {

    @AfterEach
    void clear() {
        // Only these four tables are cleared after the test; every other table in the store is
        // left as it is.
        for (String t : new String[] {"er_dailyreimbursebill", "wf_variableinstance", "wf_deadletterjob", "wf_task"}) {
            MemoryStore.table(t).clear();
        }
    }

    @Test
    void listsOnlyTheLinkedBillsAndThePermittedExceptions() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("ListNarrowingConsoleTest",
            "open wf_batchtask_handle batchTaskIds=\"700001\" taskIdToBusinessKey={\"700001\":\"800001\"}"
                + " businessKeyToTaskId={\"er_dailyreimbursebill|950001|AuditTask1\":{\"800001\":700001}}",
            "in er_dailyreimbursebill list", "open wf_errorlist appId=wf", "list"));
        // Matching "rows 1\nopen wf_errorlist" ties the one-row count to the bill list, because
        // that count line has to come directly before the next open command.
        assertTrue(text.contains("BX-0001") && !text.contains("BX-0002") && text.contains("rows 1\nopen wf_errorlist"), text);
        // endsWith("rows 1") ties the second count to the exception list, since listing it is the
        // last command.
        assertTrue(text.contains("D-audit") && !text.contains("D-biz") && !text.contains("D-nocode") && text.endsWith("rows 1"), text);
    }
}
