/*
 * Drives the CRM approval page through a launcher console that is fresh for each test and set up
 * over a cleared store. The first test clicks submit with no opinion, then with one, and checks
 * the tip, the hidden standard button and that the task moved to history. The second test stores a
 * comment for a handled task and checks that the page shows it and hides submit.
 */
package kd.bos.workflow.taskcenter.plugin.custom;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** CRM approval page: its own submit button asks for an opinion, then completes the task; a handled task shows its stored comment. */
class MCenterCRMApprovalPageConsoleTest {
    /**
     * Started per test in start() and stopped in stop().
     */
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
    }

    @AfterEach
    void stop() throws Exception {
        MemoryStore.clear();
        launcher.stop();
    }

    /**
     * Clears ViewOut, runs the commands with quit appended so the console stops after the script,
     * and returns only this run's output.
     */
    private List<String> run(String commands) throws Exception {
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader(commands + "\nquit\n")));
        return ViewOut.lines();
    }

    @Test
    void submitNeedsAnOpinionThenApprovesTheTask() throws Exception {
        // The first submit has no opinion. The opinion is then set and submit is clicked again.
        List<String> lines = run("open wf_mcentercrm_approvalpage taskId=100000700001\nclick btnsubmit_crm\n"
            + "set auditMessage_crm {\"zh_CN\":\"Agreed_by_CRM\"}\nclick btnsubmit_crm");
        // The standard approval button is hidden on this page.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible false [btn_approval]")), lines.toString());
        // The first submit, with no opinion, only shows this tip.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showTipNotification 请按要求填写“审批意见”。")), lines.toString());
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        // Completing the task removes it from wf_task and keeps it, under the same id, in
        // wf_hitaskinst.
        assertNull(MemoryStore.findById("wf_task", 100000700001L));
        assertNotNull(MemoryStore.findById("wf_hitaskinst", 100000700001L));
    }

    @Test
    void handledTaskShowsItsStoredComment() throws Exception {
        // The comment is stored for task 100000700002 before the page opens, so type=handled can
        // load it.
        MemoryStore.save("wf_hicomment", MemoryStore.fromJson("wf_hicomment",
            JSONObject.parseObject("{\"id\":920101,\"taskid\":100000700002,\"message\":{\"zh_CN\":\"Checked_by_finance\"}}")));
        List<String> lines = run("open wf_mcentercrm_approvalpage taskId=100000700002 type=handled");
        assertTrue(lines.stream().anyMatch(l -> l.contains("setValue auditMessage_crm") && l.contains("Checked_by_finance")), lines.toString());
        // A handled task offers no submit.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible false [btnsubmit_crm]")), lines.toString());
    }
}
