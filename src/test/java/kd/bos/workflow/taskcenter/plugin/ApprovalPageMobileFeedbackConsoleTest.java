/*
 * Seeds one feedback note on process instance 100000900002 and runs the feedback flow of the
 * mobile approval page from the console. Clicking the add-feedback label opens the feedback form.
 * Answering addfeedbackcallback with an empty object refills the page's entryentity from the
 * stored notes. Row 0 is then selected and its recall button pressed, after which the output and
 * the store must show the note gone.
 */
package kd.bos.workflow.taskcenter.plugin;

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

/** Mobile approval page feedback: the feedback page opens, its close lists the process's notes; the user recalls an own note. */
class ApprovalPageMobileFeedbackConsoleTest {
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

    @Test
    void addedNoteIsListedAndRecalled() throws Exception {
        // The note's feedbackmsg is a locale map, and its zh_CN text is what row 0 must display.
        // creatorid is 1001.
        MemoryStore.save("wf_feedback", MemoryStore.fromJson("wf_feedback", JSONObject.parseObject("{\"id\":930001,"
            + "\"processinstanceid\":100000900002,\"creatorid\":1001,\"username\":\"Administrator\",\"feedbackmsg\":{\"zh_CN\":\"Invoice_attached\"}}")));
        ViewOut.clear();
        // Order matters: the grid must be filled by the callback before row 0 can be selected and
        // recalled.
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_mob taskId=100000700002\n"
            + "click labelap_addfeedback\ncallback addfeedbackcallback {}\nrow entryentity 0\nclick btn_feedbackrecall\nquit\n")));
        List<String> lines = ViewOut.lines();
        // The feedback form receives the process instance and the bill's business key
        // 100000800002. It answers on addfeedbackcallback.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_feedbackmobile {\"processInstanceId\":100000900002,\"businesskey\":\"100000800002\"}")
            && l.endsWith("callback=addfeedbackcallback")), lines.toString());
        // setValue lines end with the row index, so " 0" means the note landed in the first entry
        // row.
        assertTrue(lines.stream().anyMatch(l -> l.contains("setValue feedbackmsg") && l.contains("Invoice_attached") && l.endsWith(" 0")), lines.toString());
        // Row 0's recall flag is set to 1, which lets the recall button act on this note.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue textfield_isshowrecall 1 0")), lines.toString());
        // The count label reports one note, matching the single seeded row.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setText labelap_feedbackcount 全部 1 条附加说明")), lines.toString());
        // Hiding the entry grid is the final output once the only note is recalled.
        assertTrue(lines.get(lines.size() - 1).endsWith("setVisible false [entryentity]"), lines.toString());
        // The recalled note is deleted from the store, not just hidden.
        assertNull(MemoryStore.findById("wf_feedback", 930001L));
    }
}
