/*
 * Sends a reminder through the reminder form, then opens the PC approval page of task 100000700001
 * in the same console run. It checks the page's reminder block for the type, the sender and the
 * message. The store is cleared after each test.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A reminder sent on a process shows on the PC approval page of its task: who reminded and what they said. */
class ApprovalPageReminderInfoConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void approvalPageShowsTheLatestReminder() throws Exception {
        // The reminder form is filled and confirmed before the approval page opens, so the page
        // must read the stored reminder.
        List<String> lines = ConsoleRun.run("open wf_taskreminder executionId=100000900001 allUserName=Administrator,",
            "set reminder_msg Please_approve_today", "click btnok", "open wf_approvalpage_bac taskId=100000700001");
        // Only lines from the approval page's open onward are checked, so the reminder form's own
        // output cannot satisfy the assertions. get() throws if the open line is missing.
        String page = ConsoleRun.text(lines.subList(lines.indexOf(lines.stream().filter(l -> l.contains("open wf_approvalpage_bac")).findFirst().get()), lines.size()));
        assertTrue(page.contains("setText labelap_optype 催办"), page);
        assertTrue(page.contains("setText labelap_opperson 催办人：Administrator"), page);
        assertTrue(page.contains("setValue labelap_opopinion 催办意见：Please_approve_today"), page);
    }
}
