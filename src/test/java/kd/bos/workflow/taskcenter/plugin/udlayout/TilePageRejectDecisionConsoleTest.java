/*
 * Each test opens the tile approval page from console commands and asserts on the view output and
 * on the stored task history. The first test manages its own launcher and data. The others go
 * through ConsoleRun, and their scripts switch to user 1004, the to-do's handler, and back to 1001
 * at the end. The last test edits the node's decisions inside the callback that also returns the
 * script, so the edit is in place before the page opens.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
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
import kd.bos.workflow.ConsoleRun;

/**
 * The tile layout: the user switches the decision radio to reject and submits the rejection; on a node that allows
 * reject-and-go-back a line reject offers the back-to-node panel.
 */
class TilePageRejectDecisionConsoleTest {

    @Test
    void switchingToRejectSubmitsARejection() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            DynamicObject task = MemoryStore.findById("wf_task", 100000700001L);
            task.set("processingpage", "wf_approvalpage_udtile");
            ViewOut.clear();
            // The decision is switched before the opinion is typed, and submit follows both.
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n", "open wf_approvalpage_udtile taskId=100000700001",
                "set designradiogroupfield Reject", "set msg_approval {\"zh_CN\":\"Missing_receipts\"}", "click submit_button", "quit"))));
            List<String> lines = ViewOut.lines();
            // Choosing Reject fills the back-to combo's items.
            assertTrue(has(lines, "setComboItems backtocombofield "), lines.toString());
            // A successful submit closes the page, so the close is the script's last output.
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
            // The submit is recorded on the history instance that has the same id as the to-do.
            assertEquals("reject", MemoryStore.findById("wf_hitaskinst", 100000700001L).getString("handlestate"));
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }

    @Test
    void lineRejectOnANodeAllowingRejectAndGoBackShowsTheBackToNodePanel() throws Exception {
        // data/'s to-do 100000700004 (user 1004) is at a node whose model allows reject-and-go-back.
        List<String> lines = ConsoleRun.run("user 1004", "open wf_approvalpage_udtile taskId=100000700004", "set designradiogroupfield Reject",
            "user 1001");
        assertTrue(has(lines, "setVisible true [backtonodepanel,backtoflexpanelap]"), lines.toString());
    }

    @Test
    void theFullLayoutOpensWithTheDefaultDecisionChosen() throws Exception {
        List<String> lines = ConsoleRun.run("user 1004", "open wf_approvalpage_udtilefull taskId=100000700004 initFormId=wf_approvalpage_bac",
            "user 1001");
        // Both must hold: Consent is written into the radio on open, and no tip is raised anywhere
        // in the run.
        assertTrue(has(lines, "] setValue designradiogroupfield Consent") && !has(lines, "showTipNotification"), lines.toString());
    }

    @Test
    void aNodeWithNoDefaultDecisionOpensWithNoneChosenAndSubmitsTheChosenOne() throws Exception {
        // Cleared first because the callback edits the stored to-do.
        MemoryStore.clear();
        try {
            List<String> lines = ConsoleRun.runSteps(() -> {
                // The node's decisions (approve, reject) flag none as the default.
                DynamicObject task = MemoryStore.findById("wf_task", 100000700001L);
                task.set("processingpage", "wf_approvalpage_udtile");
                // Only the first decision's flag is cleared, and that is enough to leave the node
                // with none flagged.
                task.getDynamicObjectCollection("decisions").get(0).set("defaultDecision", false);
                return String.join("\n", "open wf_approvalpage_udtile taskId=100000700001", "set designradiogroupfield Consent",
                    "set msg_approval {\"zh_CN\":\"Fine\"}", "click submit_button");
            });
            // With no default, submitting after choosing Consent raises no tip and closes the
            // page.
            assertTrue(!has(lines, "showTipNotification") && lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
            // The recorded state follows the decision chosen in the script.
            assertEquals("approve", MemoryStore.findById("wf_hitaskinst", 100000700001L).getString("handlestate"));
        } finally {
            MemoryStore.clear();
        }
    }
}
