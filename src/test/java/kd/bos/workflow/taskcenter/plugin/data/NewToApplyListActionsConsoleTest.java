/*
 * Uses the newer running-process list to remind a ticked process's handlers and, separately, to
 * withdraw it. Each test clears the store before and after it runs.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The newer "my running processes" list: the starter reminds the handlers of a ticked process, or withdraws it. */
class NewToApplyListActionsConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void remindOpensTheReminderForTheProcessesHandlers() throws Exception {
        MemoryStore.clear();
        List<String> lines = ConsoleRun.run("open wf_execution_tcnew", "select 100000900001", "item reminders", "shown", "click btnok");
        // The reminder dialog gets the handler names as a comma-terminated string, plus the single
        // execution id.
        assertTrue(has(lines, "showForm wf_taskreminder {\"allUserName\":\"Administrator,\",\"executionId\":100000900001}"), lines.toString());
        assertTrue(has(lines, "showMessage 已催办：Administrator"), lines.toString());
    }

    @Test
    void withdrawTakesBackTheStartersProcess() throws Exception {
        MemoryStore.clear();
        List<String> lines = ConsoleRun.run("open wf_execution_tcnew", "select 100000900001", "item btnwithdraw", "list");
        assertTrue(has(lines, "showSuccessNotification 流程撤销成功。"), lines.toString());
        // After the withdraw, the last output line is the relisted list's count, which must be 0.
        // The execution row is also gone from the store.
        assertTrue(lines.get(lines.size() - 1).endsWith("rows 0"), lines.toString());
        assertNull(MemoryStore.findById("wf_execution", 100000900001L));
    }
}
