/*
 * Covers task monitoring's transfer. The first test seeds a task assigned to user 41, its
 * participant row and user 42. The dialog opens with the task and user id lists and the task
 * category as current node; the script picks user 42 and confirms. The list then reports one of
 * one transferred, clears and refreshes. The second test approves the ticked task on another page,
 * then tries transfer and gets the already-handled tip.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Task monitoring's "reset participants": the dialog opens with the task's participants and node, and its result comes back to the list. */
class WorkflowTaskMonitoringTransferConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void resetsTheParticipantsOfTheSelectedTask() throws Exception {
        // Assignee 41 is the participant sent to the dialog, and the category AuditTask becomes
        // currentNode.
        row("wf_task", "{\"id\":9821,\"assigneeid\":41,\"category\":\"AuditTask\"}");
        row("wf_participant", "{\"id\":9822,\"userid\":41,\"taskid\":9821,\"type\":\"participant\"}");
        row("bos_user", "{\"id\":42,\"name\":\"Bob\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_taskmonitoring", "select 9821", "item transfer", "shown",
            "set touser [42]", "click confirmbtn", "close"));
        // taskId and userId are comma-joined lists where each id is followed by a comma, so one
        // task gives "9821," and one user "41,".
        assertTrue(text.contains("showForm wf_transfertask {\"hasYzjTask\":false,\"entrance\":\"wf_taskmonitoring\",\"taskId\":\"9821,\","
            + "\"userId\":\"41,\",\"currentNode\":\"AuditTask\"} callback=transfer"), text);
        // The transfer reports one of one, then the list clears its selection and refreshes.
        assertTrue(text.endsWith("showMessage 移交: 1/1\nclearSelection\nrefresh"), text);
        // The task's assignee moved from 41 to 42.
        assertEquals(42L, MemoryStore.findById("wf_task", 9821L).getLong("assigneeid"));
    }

    @Test
    void refusesATaskHandledSinceItWasTicked() throws Exception {
        // Ticks a stored task, approves it on the approval page and closes that page, then presses
        // transfer on the row that is still ticked.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_taskmonitoring", "select 100000700001", "open wf_approvalpage_bac taskId=100000700001",
            "set msg_approval {\"zh_CN\":\"ok\"}", "click btnsubmit_approval", "close", "item transfer"));
        // Transfer refuses the handled task with the already-handled, refresh-the-list tip.
        assertTrue(text.endsWith("close\nshowTipNotification 该任务已经被处理,请刷新列表！"), text);
    }
}
