/*
 * Opens the mobile approval page of task 100000700002, answers the reminder confirmation with Yes,
 * and checks the deal page that opens. Launcher setup and teardown sit inside the test. The
 * try/finally always clears the store and stops the launcher, even when an assertion fails.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Mobile approval page: the confirmed reminder queries the process handlers and opens the deal page with them. */
class ApprovalPageMobileReminderConsoleTest {

    @Test
    void confirmedRemindListsTheProcessHandlersOnTheDealPage() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // The confirm command answers the btnreminder confirmation directly, with no click
            // command before it in the script.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_mob taskId=100000700002\n"
                + "confirm btnreminder Yes\nquit\n")));
            List<String> lines = ViewOut.lines();
            // No view may log an error line during the flow.
            assertTrue(lines.stream().noneMatch(l -> l.contains("] error ")), lines.toString());
            // The handler list passed to the deal page holds user 1001 only, under audit type
            // audittype_reminder.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_approvaldealpagemobile")
                && l.contains("\"nextNodeMapList\":[{\"id\":1001,\"username\":\"Administrator\"}]")
                && l.contains("\"auditType\":\"audittype_reminder\"")), lines.toString());
            // After confirming and opening the deal page, no wf_reminder row exists yet.
            assertTrue(MemoryStore.find("wf_reminder", null).isEmpty());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
