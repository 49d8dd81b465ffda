/*
 * Runs the trip-request list under its own data folder and walks through a new bill, an edit of a
 * ticked row, and opening the reimbursement. The new bill must be saved and listed in row 1, and
 * the edit must update that row in place. The folder is cleared before and after the test, so rows
 * saved by one run are not found by the next.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The trip-request list opens its bills: a new request is saved and listed, then edited in place when ticked, the reimbursement opens. */
class WorkflowTripReqBillsConsoleTest {

    /**
     * Clearing both before and after keeps a bill saved in an earlier run from shifting the row
     * indexes the test relies on.
     */
    @BeforeEach
    @AfterEach
    void clearRows() {
        DataFolder.clear("WorkflowTripReqBillsConsoleTest");
    }

    @Test
    void newAndEditOpenTheirBills() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("WorkflowTripReqBillsConsoleTest", "open wf_tripreqbill",
            "click addnew", "shown", "set billno TR-2", "op save", "close",
            "row entryentity 1", "click editap", "shown", "set reason Fair", "op save", "close", "click addnew1", "shown"));
        // TR-2 is written to applynumber in row 1, after the row already listed at index 0.
        assertTrue(!text.contains("error") && text.contains("setValue applynumber TR-2 1"), text);
        // Everything after the edit dialog sets the reason is checked, so the refresh the new bill
        // caused is not counted.
        String edited = text.substring(text.indexOf("setValue reason Fair\n"));
        // The reload after the edit still lists two rows, and row 1 now shows reason Fair. The
        // edit changed the bill rather than adding a third one.
        assertTrue(edited.contains("batchCreateNewEntryRow entryentity 2") && edited.contains("setValue reason Fair 1"), text);
        assertTrue(text.endsWith("open wf_tripreimbursebill {}"), text);
    }
}
