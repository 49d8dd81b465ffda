/*
 * Tests the older running-process list. The starter reminds a ticked process's handlers with a
 * message, withdraws the process together with its to-do, and withdraws while opened on top of the
 * newer list.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;
import kd.bos.stub.store.MemoryStore;

/** "My running processes" list: the starter reminds the handlers of a ticked process, or withdraws it. */
class ToApplyListActionsConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void remindSendsTheStartersMessageToTheHandlers() throws Exception {
        MemoryStore.clear();
        List<String> lines = ConsoleRun.run("open wf_execution_tc", "select 100000900001", "item reminders", "shown",
            "set reminder_msg Please_hurry", "click btnok");
        assertTrue(has(lines, "showForm wf_taskreminder {\"allUserName\":\"Administrator,\",\"executionId\":100000900001}"), lines.toString());
        assertTrue(has(lines, "showMessage 已催办：Administrator"), lines.toString());
        // The typed reminder text must reach a stored reminder row's message.
        assertTrue(MemoryStore.find("wf_reminder", null).stream().anyMatch(r -> r.getString("message").contains("Please_hurry")),
            MemoryStore.find("wf_reminder", null).toString());
    }

    @Test
    void withdrawTakesBackTheStartersProcessAndItsToDos() throws Exception {
        MemoryStore.clear();
        List<String> lines = ConsoleRun.run("open wf_execution_tc", "select 100000900001", "item btnwithdraw", "list");
        assertTrue(has(lines, "showSuccessNotification 流程撤销成功。"), lines.toString());
        assertTrue(lines.get(lines.size() - 1).endsWith("rows 0"), lines.toString());
        // The withdraw removes the process's to-do 100000700001 as well, not only the execution.
        assertNull(MemoryStore.findById("wf_task", 100000700001L));
    }

    @Test
    void withdrawOnTheListOpenedFromAnotherListRefreshesIt() throws Exception {
        // Opened on top of the newer list, the withdraw must end in a refresh and print no error
        // lines.
        List<String> lines = ConsoleRun.run("open wf_execution_tcnew", "open wf_execution_tc", "select 100000900001", "item btnwithdraw");
        assertTrue(has(lines, "] refresh") && lines.stream().noneMatch(l -> l.contains("] error ")), lines.toString());
    }
}
