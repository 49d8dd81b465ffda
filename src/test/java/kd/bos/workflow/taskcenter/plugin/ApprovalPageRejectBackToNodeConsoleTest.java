/*
 * Checks the PC approval page of to-do 100000700004 when user 1004 picks the reject decision.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** data/'s to-do 100000700004 stands at a node allowing reject-and-go-back: rejecting to the submit node offers the panel. */
class ApprovalPageRejectBackToNodeConsoleTest {

    @Test
    void rejectToAnEarlierNodeShowsTheBackToNodePanel() throws Exception {
        // The script acts as user 1004 for the open and the decision, then switches back to 1001.
        // UserTask1 must be set as the back-to target, and the panel must be shown.
        String text = ConsoleRun.text(ConsoleRun.run("user 1004", "open wf_approvalpage_bac taskId=100000700004",
            "set combo_decision Reject_and_Reject_and_reject", "user 1001"));
        assertTrue(text.contains("setValue textfield_nextnodevalue_c UserTask1 0") && text.contains("setVisible true [backtonodepanel]"), text);
    }
}
