/*
 * Each test starts a fresh launcher and store, and the submit helper carries the shared flow and
 * checks. It sets the task's processing page, opens that page, runs the given commands, and
 * asserts that the page closed, the open task row is gone and the history row says approve. The
 * tile test relies on the default decision, and the float test first submits without an opinion.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The user-defined layout approval pages (tile and float) submit a task whose node uses them. */
class ApprovalPageUDConsoleTest {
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
     * Precondition: a seeded wf_task row with this id exists, otherwise findById returns nothing
     * to set. The returned lines let each test add its own checks.
     */
    private List<String> submit(long taskId, String page, String commands) throws Exception {
        DynamicObject task = MemoryStore.findById("wf_task", taskId);
        task.set("processingpage", page);
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader("open " + page + " taskId=" + taskId + "\n" + commands + "\nquit\n")));
        List<String> lines = ViewOut.lines();
        // The last output line must be the page close, so no output may follow the successful
        // submit.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        assertNull(MemoryStore.findById("wf_task", taskId));
        assertEquals("approve", MemoryStore.findById("wf_hitaskinst", taskId).getString("handlestate"));
        return lines;
    }

    @Test
    void tilePageSubmitsTheDefaultDecision() throws Exception {
        // The tile page shows the default decision Consent in its radio group before the submit.
        List<String> lines = submit(100000700001L, "wf_approvalpage_udtile", "set msg_approval {\"zh_CN\":\"Fine\"}\nclick submit_button");
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue designradiogroupfield Consent")), lines.toString());
    }

    @Test
    void floatPageNeedsAnOpinionThenSubmitsTheClickedDecision() throws Exception {
        // The first Consent click has no opinion, and the test expects it to be refused with a
        // tip. The second click, after the opinion is filled, is the one that submits.
        List<String> lines = submit(100000700002L, "wf_approvalpage_udfloat",
            "set msg_approval null\nitem Consent\nset msg_approval {\"zh_CN\":\"Fine\"}\nitem Consent");
        // The tip text is matched exactly, so changing the page's message breaks this test.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 请按要求填写“审批意见”。")), lines.toString());
    }
}
