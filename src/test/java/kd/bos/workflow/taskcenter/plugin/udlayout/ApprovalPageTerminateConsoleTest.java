/*
 * Rewrites the seeded task's first decision into a default terminate decision numbered Stop. It
 * opens the tile approval page, submits the opinion Stop_it, and then checks that the page closed,
 * the task moved to history as terminated and the process instance moved to history with the
 * opinion as its delete reason. The launcher and store are set up and torn down within the test.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** A terminate decision on an approval page ends the task as terminated, and its process, and closes the page. */
class ApprovalPageTerminateConsoleTest {

    @Test
    void terminateDecisionEndsTheTask() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            DynamicObject task = MemoryStore.findById("wf_task", 100000700001L);
            task.set("processingpage", "wf_approvalpage_udtile");
            // Only the first decision is changed. Making it the default means the submit picks it
            // without a decision being clicked.
            DynamicObject decision = task.getDynamicObjectCollection("decisions").get(0);
            decision.set("number", "Stop");
            decision.set("name", "Terminate");
            decision.set("auditType", "terminate");
            decision.set("defaultDecision", true);
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(
                "open wf_approvalpage_udtile taskId=100000700001\nset msg_approval {\"zh_CN\":\"Stop_it\"}\nclick submit_button\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
            // The open task row is gone once it is handled, and its history row keeps the same id.
            assertNull(MemoryStore.findById("wf_task", 100000700001L));
            DynamicObject handled = MemoryStore.findById("wf_hitaskinst", 100000700001L);
            assertEquals("terminate", handled.getString("handlestate"));
            // auditnumber holds the decision's number, Stop, not its name, Terminate.
            assertEquals("Stop", handled.getString("auditnumber"));
            // The process ends: the running list no longer has it, the finished one has it with the opinion as reason.
            assertNull(MemoryStore.findById("wf_execution", 100000900001L));
            // The process id 100000900001 is the seeded task's process instance. Its history row
            // records the submitted opinion text, Stop_it.
            assertEquals("Stop_it", MemoryStore.findById("wf_hiprocinst", 100000900001L).getString("deletereason"));
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
