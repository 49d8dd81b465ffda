/*
 * Starts a launcher and opens the full-tile approval page for task 100000700001. It clicks the
 * add-sign item and then feeds back the add-sign dialog's callback, checking the dialog parameters
 * and the final close. The store is cleared and the launcher stopped in finally.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The add-sign button of an approval page opens the add-sign dialog; a done add-sign closes the page. */
class ApprovalPageAddSignConsoleTest {

    @Test
    void addSignOpensTheDialogAndClosesThePageWhenDone() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // The callback payload reports a finished add-sign of type 1, which is what should
            // make the page close.
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open wf_approvalpage_udtilefull taskId=100000700001\nitem btnaddsign\n"
                    + "callback addsign {\"addsignsucces\":\"addsignsucces\",\"addsigntype\":\"1\"}\nquit\n")));
            List<String> lines = ViewOut.lines();
            // The dialog is opened with the task id and its process instance id, both as strings,
            // and replies to the addsign callback.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_addsignpage {\"taskid\":\"100000700001\",\"processInstanceId\":\"100000900001\"} callback=addsign")), lines.toString());
            // Output lines carry a bracketed prefix ending in "] ", so the last line must be the
            // page's close and nothing after it.
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
