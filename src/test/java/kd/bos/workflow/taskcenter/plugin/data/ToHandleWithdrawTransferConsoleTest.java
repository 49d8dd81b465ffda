/*
 * Drives the console through a transfer of task 100000700001 to user 1002 and then a withdraw of
 * that transfer from the task list. It then checks the task, participant and handle-log rows in
 * MemoryStore. The store is cleared at the start of the test and again after it, so the seeded
 * task begins and ends in its initial state.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** To-do list: the transferer takes a task he transferred back (withdraw transfer). */
class ToHandleWithdrawTransferConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void transfererTakesTheTaskBack() throws Exception {
        MemoryStore.clear();
        // One console script covers both steps. It transfers from the transfer dialog, then opens
        // wf_task, selects the same task and confirms the withdraw with Yes.
        List<String> lines = ConsoleRun.run("open wf_transfertohandletask taskIds=[100000700001]", "set transferto 1002", "click confirmbtn",
            "open wf_task", "select 100000700001", "item btnwithdraw_transfer", "confirm btnwithdraw_transfer Yes");
        assertTrue(has(lines, "showSuccessNotification 转交撤回成功。"), lines.toString());
        // A withdraw must undo the transfer, not add to it. Assignee 1001 comes back, exactly one
        // participant row for the task remains and names 1001, and the handle log for the task is
        // empty.
        assertEquals(1001L, MemoryStore.findById("wf_task", 100000700001L).getLong("assigneeid"));
        QFilter[] ofTask = {new QFilter("taskid", "=", 100000700001L)};
        assertEquals(1001L, MemoryStore.find("wf_participant", ofTask).get(0).getLong("userid"));
        assertEquals(1, MemoryStore.find("wf_participant", ofTask).size());
        assertTrue(MemoryStore.find("wf_taskhandlelog", ofTask).isEmpty());
    }
}
