/*
 * Runs the withdraw flow on a started process through ConsoleRun, which takes console commands and
 * returns the captured lines. The page opens with type=toApply and with taskId set to the process
 * instance id.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Mobile approval page of a started process: withdraw asks, then revokes the running process and closes the page. */
class ApprovalPageMobileWithdrawConsoleTest {

    @Test
    void confirmedWithdrawRevokesTheProcess() throws Exception {
        // Click, then confirm with Yes: the withdraw button asks before doing anything.
        List<String> lines = ConsoleRun.run("open wf_approvalpage_mob taskId=100000900001 type=toApply", "click btnwithdraw",
            "confirm btnwithdraw Yes");
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("{\"id\":\"btnwithdraw\",\"key\":\"btnwithdraw\",\"name\":\"撤销流程\"}"), text);
        // The confirmation and the success notification must be adjacent lines, so nothing is
        // printed between the question and the revoke.
        assertTrue(text.contains("showConfirm 确定要撤销流程吗？ callback=btnwithdraw\nshowSuccessNotification 流程撤销成功。"), text);
        assertTrue(text.contains("\nclose\n"), text);
        // Both the running execution and the task row are removed.
        assertNull(MemoryStore.findById("wf_execution", 100000900001L));
        assertNull(MemoryStore.findById("wf_task", 100000700001L));
    }
}
