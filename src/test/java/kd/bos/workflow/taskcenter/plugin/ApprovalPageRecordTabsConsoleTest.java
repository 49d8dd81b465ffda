/*
 * Opens the PC approval page of task 100000700001 and selects its approval-record tab twice from
 * the console. It checks the SHOW_APPROVALRECORD action built from the seeded record of node Team
 * lead review. A count of exactly one proves that the repeated selection reloads nothing.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The PC approval page's approval-record tab loads the process's records (data/'s instance and records: a group a node, their times) when first selected, and only then. */
class ApprovalPageRecordTabsConsoleTest {

    @Test
    void recordTabShowsTheProcesssApprovalRecords() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // The same tab key twice: the first loads the records, the second must not.
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n", "open wf_approvalpage_bac taskId=100000700001",
                "tab tabap tabpageap_approvalrecord", "tab tabap tabpageap_approvalrecord", "quit"))));
            List<String> lines = ViewOut.lines();
            // Keeps only the record actions, in output order.
            List<String> shown = lines.stream().filter(l -> l.contains("addAction SHOW_APPROVALRECORD")).collect(Collectors.toList());
            assertEquals(1, shown.size(), lines.toString());
            // The payload carries each record's activityName, assignee and result fields.
            assertTrue(shown.get(0).contains("{\"activityName\":\"Team lead review\",\"assignee\":\"Team Lead\"")
                && shown.get(0).contains("\"result\":\"Approved\""), shown.toString());
            // One group a node, each record with its time as shown.
            assertTrue(shown.get(0).contains("{\"activityName\":\"Team lead review\",\"children\":[") && shown.get(0).contains("\"time\":\"2026-12-09 16:20:00\""), shown.toString());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
