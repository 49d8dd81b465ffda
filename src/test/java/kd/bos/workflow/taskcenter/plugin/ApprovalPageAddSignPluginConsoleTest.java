/*
 * Drives the PC approval page through console commands to check add-sign. For a task the console
 * user takes no part in, the add-sign button shows a tip and opens no dialog. For a task the user
 * takes part in, it opens the add-sign dialog, and the dialog's callback results then change the
 * page. The store is cleared before each scenario and after the test, so each run starts from the
 * loaded data.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The PC approval page's add-sign button: participants only, opens the dialog, applies its result. */
class ApprovalPageAddSignPluginConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void onlyAParticipantAddsSignsAndTheResultResetsOrClosesThePage() throws Exception {
        MemoryStore.clear();
        // Task 100000700003 gets the not-a-participant tip, and the assertion that follows proves
        // the dialog never opened.
        List<String> lines = ConsoleRun.run("open wf_approvalpage_bac taskId=100000700003", "item btnaddsign");
        assertTrue(has(lines, "showTipNotification 您不是该任务的参与人，不能操作。"), lines.toString());
        assertFalse(has(lines, "showForm wf_addsignpage"), lines.toString());

        MemoryStore.clear();
        // Two callbacks arrive, type 2 then type 1. The first clears the decision and hides
        // recall-modify. The second must leave the page's close as the very last output line.
        lines = ConsoleRun.run("open wf_approvalpage_bac taskId=100000700001", "item btnaddsign",
            "callback showAddSignPageCallBack {\"addsignsucces\":\"addsignsucces\",\"addsigntype\":\"2\"}",
            "callback showAddSignPageCallBack {\"addsignsucces\":\"addsignsucces\",\"addsigntype\":\"1\"}");
        assertTrue(has(lines, "showForm wf_addsignpage {\"taskid\":\"100000700001\",\"processInstanceId\":\"100000900001\""), lines.toString());
        assertTrue(has(lines, "setValue combo_decision null") && has(lines, "setVisible false [btn_recallmodify]"), lines.toString());
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }
}
