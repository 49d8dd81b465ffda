/*
 * Each test starts the stub launcher on a fresh store and points task 100000700001 at the
 * audit-comment processing page. It then replays a newline-separated console script and reads back
 * the captured view lines. The tests cover three things: the default opinion that follows a
 * decision change and the typed opinion that returns with the decision, saving a typed opinion as
 * one of the user's common opinions, and the common-opinion callbacks that write the opinion
 * field.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** PC approval page's opinion area: default opinion per decision, a typed opinion kept per decision, save as own common opinion. */
class ApprovalPageAuditCommentConsoleTest {
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
        // This runs after start, because the task row must already be in the store for findById to
        // return it. Every test here opens this task, so its processing page is switched once per
        // test.
        MemoryStore.findById("wf_task", 100000700001L).set("processingpage", "wf_approvalpage_auditcomm");
    }

    @AfterEach
    void stop() throws Exception {
        MemoryStore.clear();
        launcher.stop();
    }

    /**
     * Clears the captured output first, so only this script's lines come back. It then appends
     * quit after the given commands and returns the lines the run produced.
     */
    private List<String> run(String commands) throws Exception {
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader(commands + "\nquit\n")));
        return ViewOut.lines();
    }

    @Test
    void decisionChangeSetsTheDefaultOpinionAndRestoresTheTypedOne() throws Exception {
        // The sequence is: reject, type an opinion, switch to approve (which writes the approve
        // default), then back to reject. The typed Wrong_amount must be the final setValue, not
        // the reject default.
        List<String> lines = run("open wf_approvalpage_auditcomm taskId=100000700001\nset combo_decision Reject_and_Reject_and_reject\n"
            + "set msg_approval {\"zh_CN\":\"Wrong_amount\"}\nset combo_decision Consent_and_Consent_and_approve\n"
            + "set combo_decision Reject_and_Reject_and_reject");
        // No command in the script may have produced an error line.
        assertTrue(lines.stream().noneMatch(l -> l.contains("] error ")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue msg_approval {\"zh_CN\":\"Approved, please proceed\"}")), lines.toString());
        assertTrue(lines.get(lines.size() - 1).contains("setValue msg_approval") && lines.get(lines.size() - 1).contains("Wrong_amount"), lines.toString());
    }

    @Test
    void saveAsCommonOpinionStoresTheOpinion() throws Exception {
        // Counting existing rows first makes the check independent of how many common opinions the
        // loaded data already holds.
        int before = MemoryStore.find("wf_usapprovalcomm", null).size();
        List<String> lines = run("open wf_approvalpage_auditcomm taskId=100000700001\nset combo_decision Reject_and_Reject_and_reject\n"
            + "set msg_approval {\"zh_CN\":\"Wrong_amount\"}\nclick hyperlinkap");
        assertTrue(lines.stream().anyMatch(l -> l.contains("showSuccessNotification 保存成功。")), lines.toString());
        assertEquals(before + 1, MemoryStore.find("wf_usapprovalcomm", null).size());
    }

    @Test
    void commonOpinionTipOpensTheOwnCommentsAndFillsTheEmptyOpinion() throws Exception {
        // The first callback asks for a new own opinion of the reject type, which opens the user's
        // common-opinion form. That form's close callback writes its text into the opinion. A
        // plain string then returned by the list callback replaces it, and it is the last output.
        List<String> lines = run("open wf_approvalpage_auditcomm taskId=100000700001\nset combo_decision Reject_and_Reject_and_reject\n"
            + "callback closecallback_commonauditcommentlist {\"showForm\":\"wf_usercommonapprocomm\",\"auditType\":\"reject\",\"addNew\":true}\n"
            + "callback closecallback_usercommonapprocomm {\"zh_CN\":\"Please_fix_the_date\"}\n"
            + "callback closecallback_commonauditcommentlist \"Amount_too_high\"");
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showForm wf_usercommonapprocomm {\"auditType\":\"reject\",\"addNew\":true} callback=closecallback_usercommonapprocomm")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue msg_approval {\"zh_CN\":\"Please_fix_the_date\"}")), lines.toString());
        assertTrue(lines.get(lines.size() - 1).endsWith("setValue msg_approval {\"zh_CN\":\"Amount_too_high\"}"), lines.toString());
    }
}
