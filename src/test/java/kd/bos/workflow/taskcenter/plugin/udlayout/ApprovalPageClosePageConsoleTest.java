/*
 * Turns off the close-after-submit setting before the launcher starts. It points the task at the
 * tile page, submits an opinion and checks that the page shows its progress view instead of
 * closing while the task is still recorded as approved. The setting is set back in finally
 * together with the store clear and launcher stop.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/**
 * Without "close the page after submitting", an approval page opened from Yunzhijia stays open
 * after the submit and shows the progress view.
 */
class ApprovalPageClosePageConsoleTest {

    @Test
    void pageFromYunzhijiaShowsTheProgressViewInsteadOfClosing() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        // Set before start, so the launcher sees it from the beginning.
        Settings.set("workflow.config.closePageAfterSubmitTask", "false");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            DynamicObject task = MemoryStore.findById("wf_task", 100000700001L);
            // The task's processing page is set to the page that is opened below.
            task.set("processingpage", "wf_approvalpage_udtile");
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open wf_approvalpage_udtile taskId=100000700001 fromyzj=true\nset msg_approval {\"zh_CN\":\"Fine\"}\nclick submit_button\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.get(lines.size() - 1).endsWith("] setVisible true [progressbarap]"), lines.toString());
            assertFalse(lines.stream().anyMatch(l -> l.endsWith("] close")), lines.toString());
            // The submit still goes through. The task's history row holds approve even though the
            // page stays open.
            assertEquals("approve", MemoryStore.findById("wf_hitaskinst", 100000700001L).getString("handlestate"));
        } finally {
            // Set back to true in finally, so the setting does not leak into later tests when an
            // assertion fails.
            Settings.set("workflow.config.closePageAfterSubmitTask", "true");
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
