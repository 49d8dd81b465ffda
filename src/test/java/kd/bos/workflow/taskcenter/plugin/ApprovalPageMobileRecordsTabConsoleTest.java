/*
 * Opens the wf_approvalpage_mobrecords variant on task 100000700001 and selects its
 * approval-record tab twice from the console. The records shown come from the seeded history
 * comment. Counting SHOW_APPROVALRECORD actions proves that the second selection loads nothing
 * new.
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

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Mobile approval page: the approval-record tab shows the process's records, once (selecting it again loads nothing). */
class ApprovalPageMobileRecordsTabConsoleTest {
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
    void recordTabShowsTheRecordsOnce() throws Exception {
        // processingmobilepage names the page the script opens. The row is changed with no save
        // call, so this relies on findById returning the stored row itself.
        MemoryStore.findById("wf_task", 100000700001L).set("processingmobilepage", "wf_approvalpage_mobrecords");
        // A wf_historicalprocesses row with id 100000900001 is saved, the same id the comment's
        // processinstanceid carries.
        MemoryStore.save("wf_historicalprocesses", MemoryStore.fromJson("wf_historicalprocesses", JSONObject.parseObject("{\"id\":100000900001}")));
        // One comment for the opened bill's business key. Its assignee and message are what the
        // action payload must contain.
        MemoryStore.save("wf_hicomment", MemoryStore.fromJson("wf_hicomment", JSONObject.parseObject("{\"id\":920101,"
            + "\"processinstanceid\":100000900001,\"businesskey\":\"100000800001\",\"activityname\":\"Team lead review\",\"assignee\":\"Team Lead\","
            + "\"resultname\":\"Approved\",\"message\":\"Checked\",\"time\":\"2026-12-09 16:20:00\"}")));
        ViewOut.clear();
        // The same tab command twice: the first loads the records, the second must not.
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_mobrecords taskId=100000700001\n"
            + "tab tabap tab_approvalrecord\ntab tabap tab_approvalrecord\nquit\n")));
        List<String> lines = ViewOut.lines();
        // Keeps only the record actions, in output order.
        List<String> shown = lines.stream().filter(l -> l.contains("addAction SHOW_APPROVALRECORD")).toList();
        // Exactly one action. A second selection that reloaded would produce two.
        assertEquals(1, shown.size(), lines.toString());
        assertTrue(shown.get(0).contains("\"assignee\":\"Team Lead\"") && shown.get(0).contains("\"message\":\"Checked\""), lines.toString());
    }
}
