/*
 * Opens the work-transfer page with no further actions and expects the in-transit task list form
 * to be the last thing shown.
 */
package kd.bos.workflow.monitor.plugin.worktransfer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The work transfer page opens on its first tab: the list of tasks in transit. */
class WorkflowWorkTransferFirstTabConsoleTest {

    @Test
    void opensTheFirstTabsList() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_worktransfer"));
        assertTrue(text.endsWith("showForm wf_worktransferlist {} callback=null\nopen wf_taskintransits {}"), text);
    }
}
