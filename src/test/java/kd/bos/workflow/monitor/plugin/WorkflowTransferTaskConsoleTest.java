/*
 * Drives the transfer-task form through ConsoleRun twice, against rows seeded in MemoryStore. The
 * first run is as user 1002 and expects a refusal tip. The second run, as the restored user 1001,
 * expects the task's assignee to change from 41 to 42. The context user is shared state, so a
 * finally block resets it before the second run.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Resetting a task's participants from task monitoring: a user without the permission is refused (data/'s administrator holds it), then the task goes to the chosen user. */
class WorkflowTransferTaskConsoleTest {

    /**
     * Builds a row of the given entity from a JSON string and saves it, so each test seeds only
     * the fields the form reads.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void handsTheTaskToTheChosenUser() throws Exception {
        row("wf_task", "{\"id\":9801,\"assigneeid\":41}");
        row("wf_transfertask", "{\"id\":98,\"subscribe\":false,\"touser\":[{\"fbasedataid\":{\"id\":42,\"name\":\"Bob\"}}]}");
        String open = "open wf_transfertask pkId=98 taskId=\"9801\" entrance=wf_taskmonitoring";
        // Switching to user 1002 makes the confirm click reach the permission check, and the
        // refusal tip must be the last output.
        kd.bos.context.RequestContext.get().setUserId("1002");
        try {
            String text = ConsoleRun.text(ConsoleRun.run(open, "click confirmbtn"));
            assertTrue(text.endsWith("showTipNotification 您没有“任务监控”的“重新设置参与人”权限。"), text);
        } finally {
            // Restored even when the assertion fails, because the request context outlives this
            // test.
            kd.bos.context.RequestContext.get().setUserId("1001");
        }

        String text = ConsoleRun.text(ConsoleRun.run(open, "click confirmbtn"));
        assertTrue(text.endsWith("returnDataToParent {\"title\":\"移交: 1/1\"}\nclose"), text);
        // The task row changes in place: assigneeid 41 becomes 42, the id of the first touser
        // entry.
        assertEquals(42L, MemoryStore.findById("wf_task", 9801L).getLong("assigneeid"));
    }
}
