/*
 * Opens to-do 100000700004 as user 1004, chooses Reject and checks that the next-node label joins
 * the node name and its handler after a full-width colon.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** data/'s to-do 100000700004 on the tile page: the reject target names its node's handler. */
class TileRejectTargetUserConsoleTest {

    @Test
    void rejectTargetShowsItsHandler() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("user 1004", "open wf_approvalpage_udtile taskId=100000700004",
            "set designradiogroupfield Reject", "user 1001"));
        assertTrue(text.contains("setValue label_nextnode Submit：Travel Clerk 0"), text);
    }
}
