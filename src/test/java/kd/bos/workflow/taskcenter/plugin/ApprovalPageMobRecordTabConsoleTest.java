/*
 * Opens task 100000700001's mobile page, switches tabap to the record tab, and checks that the
 * record action is added with the Team Lead's record in its data.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** data/'s mobile approval page: its record tab shows the process's records. */
class ApprovalPageMobRecordTabConsoleTest {
    @Test
    void recordTabShowsRecords() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_approvalpage_mob taskId=100000700001", "tab tabap tab_approvalrecord"));
        assertTrue(text.contains("addAction SHOW_APPROVALRECORD") && text.contains("\"assignee\":\"Team Lead\""), text);
    }
}
