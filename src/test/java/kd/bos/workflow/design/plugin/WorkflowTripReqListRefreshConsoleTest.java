/*
 * Opens the trip-request list, clicks New, then stores bill 8311 as if the dialog had saved it. It
 * fires the refreshwindow callback that the dialog's close sends back. The list must rebuild its
 * entry from the store and end with a view update.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The trip-request list reloads the stored bills when the bill dialog it opened closes. */
class WorkflowTripReqListRefreshConsoleTest {

    @Test
    void showsTheBillSavedInTheDialog() {
        try {
            Launcher launcher = new Launcher();
            launcher.getConsole().execute("open wf_tripreqbill");
            launcher.getConsole().execute("click addnew");
            // The bill is stored after the dialog opens and before the callback, so only a reload
            // on refreshwindow can list it.
            MemoryStore.save("wf_tripreqbill_edit", MemoryStore.fromJson("wf_tripreqbill_edit", JSON.parseObject(
                "{\"id\":\"8311\",\"billno\":\"TR-8311\",\"applier\":\"Li\",\"reason\":\"Visit\"}")));
            ViewOut.clear();
            launcher.getConsole().execute("callback refreshwindow");
            // Removes the bracketed view prefix from each output line, so the expected lines can
            // be matched as one run.
            String text = String.join("\n", ViewOut.lines()).replaceAll("(?m)^\\[[^]]*\\] ", "");
            // A single stored bill gives one entry row, with id 8311 and applynumber TR-8311 in
            // row 0.
            assertTrue(text.contains("batchCreateNewEntryRow entryentity 1\nsetValue id 8311 0\nsetValue applynumber TR-8311 0"), text);
            assertTrue(text.endsWith("updateView"), text);
        } finally {
            MemoryStore.table("wf_tripreqbill_edit").clear();
        }
    }
}
