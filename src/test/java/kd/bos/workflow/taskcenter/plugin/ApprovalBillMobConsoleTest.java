/*
 * Each test starts its own launcher on a cleared store and reopens the seeded historical process
 * by clearing its end time. It then scripts the mobile bill page of handled task 100000710001
 * through the console. The withdraw test confirms the withdraw and checks that the task moved from
 * the handled table back to the open-task table. The circulation test enables circulate on the
 * handled task, picks a user and checks the stored circulation row.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The mobile bill page of a handled task (its node's mobile processing page is wf_approvalbillmob): withdraw, circulate. */
class ApprovalBillMobConsoleTest {
    /**
     * Rebuilt for every test; the store it works on is emptied in both start and stop.
     */
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
        // data/'s handled task (its node's pages and execution); its process is still running (a finished one offers no withdraw).
        MemoryStore.findById("wf_hiprocinst", 100000900000L).set("endtime", null);
    }

    @AfterEach
    void stop() throws Exception {
        MemoryStore.clear();
        launcher.stop();
    }

    /**
     * Appends quit so the console loop ends, and returns only this run's output.
     */
    private List<String> run(String commands) throws Exception {
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader(commands + "\nquit\n")));
        return ViewOut.lines();
    }

    @Test
    void handledTaskIsWithdrawnAfterConfirming() throws Exception {
        // The click asks for confirmation under the item's own key, and the confirm line answers
        // that callback with Yes.
        List<String> lines = run("open wf_approvalbillmob taskId=100000710001 type=handled\nclick mbaritemap_withdraw\nconfirm mbaritemap_withdraw Yes");
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [mbaritemap_withdraw]")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showConfirm 确定要撤回任务吗？ callback=mbaritemap_withdraw")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 任务已成功撤回。")), lines.toString());
        // A successful withdraw closes the page as the last output.
        assertTrue(lines.get(lines.size() - 1).endsWith("close"), lines.toString());
        // The handled instance is removed, while an open wf_task with the same id exists again.
        assertNull(MemoryStore.findById("wf_hitaskinst", 100000710001L));
        assertTrue(MemoryStore.findById("wf_task", 100000710001L) != null);
    }

    @Test
    void handledTaskIsCirculatedToThePickedPeople() throws Exception {
        // Circulate is turned on in the handled instance's control JSON before the page opens.
        MemoryStore.findById("wf_hitaskinst", 100000710001L).set("control", "{\"circulate\":\"true\"}");
        MemoryStore.findById("bos_user", 1001L).set("usertype", "1");
        // The first shown and close pair runs the mobile user picker. The second shown opens the
        // deal page, where the circulation menu item submits.
        List<String> lines = run("open wf_approvalbillmob taskId=100000710001 type=handled\nitem btncirculation\nshown\nselect 1002\nclose\n"
            + "shown\nclick mbaritemap_circulation\nclose");
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showForm bos_moblistf7 {} callback=circulationF7Callback")), lines.toString());
        // The deal page receives the node's text and the circulation audit type.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_approvaldealpagemobile") && l.contains("\"nodetext\":\"Manager approval\"")
            && l.contains("\"auditType\":\"audittype_circulation\"")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 传阅成功。")), lines.toString());
        // The first stored circulation row names the picked user 1002.
        assertEquals(1002L, MemoryStore.find("wf_circulation", null).get(0).getLong("userid"));
    }
}
