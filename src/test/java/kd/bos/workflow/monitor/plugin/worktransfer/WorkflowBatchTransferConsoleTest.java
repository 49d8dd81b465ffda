/*
 * Opens the batch-transfer dialog twice on the same record 97. The first time there is no
 * receiver, and an error is expected. The second time receiver 32 is saved into the record, and
 * the test expects the background job form and both tasks moved from user 31 to user 32.
 */
package kd.bos.workflow.monitor.plugin.worktransfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The batch work-transfer dialog hands the chosen tasks to the receiver through the background job. */
class WorkflowBatchTransferConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void transfersTheTasksToTheReceiver() throws Exception {
        row("bos_user", "{\"id\":31,\"name\":\"Ann\"}");
        row("bos_user", "{\"id\":32,\"name\":\"Bob\"}");
        row("wf_task", "{\"id\":9701,\"assigneeid\":31}");
        row("wf_task", "{\"id\":9702,\"assigneeid\":31}");
        row("wf_batchoftransfer", "{\"id\":97}");
        // The open parameters carry the task ids as a comma string, the transferor id and the
        // transfer type; both runs reuse them.
        String open = "open wf_batchoftransfer pkId=97 pkIds=\"9701,9702\" transferId=\"31\" type=task transferName=Ann";
        String text = ConsoleRun.text(ConsoleRun.run(open, "click btnok"));
        // With no resetparticipate entries, the OK click stops at the empty-receiver check.
        assertTrue(text.endsWith("showErrorNotification “接收人”不能为空。"), text);

        // Saving id 97 again overwrites the dialog's record, this time with one receiver entry.
        row("wf_batchoftransfer", "{\"id\":97,\"resetparticipate\":[{\"fbasedataid\":{\"id\":32}}]}");
        text = ConsoleRun.text(ConsoleRun.run(open, "click btnok"));
        // The dialog hands the work to the job class through the task-progress form.
        assertTrue(text.contains("showForm sch_taskprogress {\"taskClassname\":\"kd.bos.workflow.monitor.plugin.task.BatchWorkflowTransferTask\""), text);
        assertTrue(text.endsWith("returnDataToParent {\"details\":\"\",\"title\":\"移交: 2/2\"}\nclose"), text);
        // Only task 9701 is checked here; the 2/2 title covers 9702.
        assertEquals(32L, MemoryStore.findById("wf_task", 9701L).getLong("assigneeid"));
    }
}
