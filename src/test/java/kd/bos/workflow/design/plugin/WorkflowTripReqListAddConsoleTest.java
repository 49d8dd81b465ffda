/*
 * Checks the trip-request list's New and reimbursement buttons. New opens an empty edit dialog
 * whose close is reported through callback refreshwindow. Reimbursement with no selected row only
 * shows a tip. A new bill saved while a row is selected must be listed as a second bill, beside
 * the one already stored.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.view.ViewOut;

/** "New" on the trip-request list opens an empty bill without a selected row; the reimbursement button wants one. */
class WorkflowTripReqListAddConsoleTest {

    @Test
    void newBillOpensEmpty() {
        Launcher launcher = new Launcher();
        launcher.getConsole().execute("open wf_tripreqbill");
        ViewOut.clear();
        launcher.getConsole().execute("click addnew");
        launcher.getConsole().execute("click addnew1");
        List<String> lines = ViewOut.lines();
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_tripreqbill_edit {}") && l.endsWith("callback=refreshwindow")),
            lines.toString());
        // The reimbursement button needs a selected row; with none it only shows this tip.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 请选择要执行的数据。")), lines.toString());
    }

    @Test
    void newBillWhileARowIsSelectedIsSavedAsAnotherBill() throws Exception {
        // Row 0 is ticked before New, yet the saved TR-9 must not overwrite that row's bill.
        String text = kd.bos.workflow.ConsoleRun.text(kd.bos.workflow.ConsoleRun.runIn("WorkflowTripReqListAddConsoleTest",
            "open wf_tripreqbill", "row entryentity 0", "click addnew", "shown", "set billno TR-9", "op save", "close"));
        // The last reload is taken: two rows, with the stored TR-8301 kept at row 0 and TR-9 added
        // at row 1.
        String refreshed = text.substring(text.lastIndexOf("batchCreateNewEntryRow entryentity"));
        assertTrue(refreshed.startsWith("batchCreateNewEntryRow entryentity 2") && refreshed.contains("setValue applynumber TR-8301 0")
            && refreshed.contains("setValue applynumber TR-9 1"), text);
    }
}
