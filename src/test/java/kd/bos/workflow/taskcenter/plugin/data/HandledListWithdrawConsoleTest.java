/*
 * Three withdraw paths are covered: straight from the handled list, after approving on the PC
 * page, and from the mobile handled page. Each test checks the store afterwards: the handled
 * record is gone or replaced, and the task's assignee is the user again. Every test clears the
 * store in finally so the withdrawn state never reaches the next test.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/**
 * Handled list: withdrawing the user's handled task puts it back among the to-dos; a task just approved shows the user's
 * record there and comes back as the to-do it was; the mobile page of a handled task withdraws it too.
 */
class HandledListWithdrawConsoleTest {

    @Test
    void withdrawTakesTheHandledTaskBackToTheToDoList() throws Exception {
        // Set before start() is called, so the launcher is created with this port value.
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // Emptied before the script runs, so the lines read back hold only this script's
            // output.
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_hitaskinst\nlist\nselect 100000710001\n"
                + "item btnwithdraw\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().noneMatch(l -> l.contains("] error ")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 任务已成功撤回。")), lines.toString());
            // A withdrawn task leaves no handled record behind, and its to-do row again names user
            // 1001 as assignee.
            assertNull(MemoryStore.findById("wf_hitaskinst", 100000710001L));
            assertEquals(1001L, MemoryStore.findById("wf_task", 100000710001L).getLong("assigneeid"));
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }

    @Test
    void approvedTaskShowsItsRecordAndIsWithdrawnToItsToDo() throws Exception {
        MemoryStore.clear();
        try {
            // Approves with one message, views the record through the handled list, withdraws, and
            // then approves again with a second message. The second approval only succeeds if the
            // withdraw really restored the to-do.
            List<String> lines = kd.bos.workflow.ConsoleRun.run("open wf_approvalpage_bac taskId=100000700001",
                "set msg_approval {\"zh_CN\":\"Looks_good\"}", "click btnsubmit_approval", "open wf_hitaskinst", "link subject 100000700001",
                "shown", "close", "select 100000700001", "item btnwithdraw", "open wf_approvalpage_bac taskId=100000700001",
                "set msg_approval {\"zh_CN\":\"Second_look\"}", "click btnsubmit_approval");
            assertTrue(lines.stream().noneMatch(l -> l.contains("] error ") || l.contains("showErrMessage")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("SHOW_APPROVALRECORD") && l.contains("\"assignee\":\"Administrator\"")
                && l.contains("\"message\":\"Looks_good\",\"openId\":\"1001\",\"result\":\"Approve\"")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 任务已成功撤回。")), lines.toString());
            // The final submit closes the approval page, so "close" is the last output line.
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
            // The handled record now carries the second message, which proves the approval after
            // the withdraw was stored anew.
            assertTrue(MemoryStore.findById("wf_hitaskinst", 100000700001L).getString("auditmessage").contains("Second_look"));
        } finally {
            MemoryStore.clear();
        }
    }

    @Test
    void mobileHandledPageWithdrawsTheTask() throws Exception {
        MemoryStore.clear();
        try {
            // The first page approves the task; reopening it with type=handled gives the handled
            // view, where withdraw asks for confirmation before it acts.
            List<String> lines = kd.bos.workflow.ConsoleRun.run("open wf_approvalpage_mob taskId=100000700001", "click consent", "shown",
                "set approvalmsg Fine_by_me", "click mbaritemap_submit", "close", "open wf_approvalpage_mob taskId=100000700001 type=handled",
                "click btnwithdraw", "confirm btnwithdraw Yes");
            // The handled mobile page's toolbar items start with btnwithdraw.
            assertTrue(lines.stream().anyMatch(l -> l.contains("\"items\":[{\"id\":\"btnwithdraw\",")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 任务已成功撤回。")), lines.toString());
            assertEquals(1001L, MemoryStore.findById("wf_task", 100000700001L).getLong("assigneeid"));
        } finally {
            MemoryStore.clear();
        }
    }
}
