/*
 * Opens the to-do list, selects task 700001, and shows its bill from btnbill. It checks that the
 * approval bill control binds without error and hides imageap3. Only the three tables this run
 * fills are cleared after the test.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The bill shown from the to-do list (wf_openbills) gets the approval bill control: its page's controls are walked from the root. */
class ApprovalBillRootConsoleTest {

    @AfterEach
    void clear() {
        // Only these tables are emptied; the other tables loaded for the run are left as they are.
        for (String t : new String[] {"wf_task", "er_dailyreimbursebill", "bos_formmeta"}) {
            MemoryStore.table(t).clear();
        }
    }

    @Test
    void theShownBillBindsUnderTheApprovalControl() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("ApprovalBillRootConsoleTest", "open wf_task", "select 700001", "item btnbill", "shown"));
        // The bill must open and the approval control's afterBindData must not report an error.
        assertTrue(text.contains("open er_dailyreimbursebill {") && !text.contains("error afterBindData ApprovalBillControlPlugIn"), text);
        // The hidden imageap3 shows that the control reached the page's controls.
        assertTrue(text.contains("setVisible false [imageap3]"), text);
        // The page then looks for a dead-letter job of the row (t_wf_deadletterjob, none here) without failing.
        assertTrue(!text.contains("error afterCreateNewData WorkflowOpenBills"), text);
    }
}
