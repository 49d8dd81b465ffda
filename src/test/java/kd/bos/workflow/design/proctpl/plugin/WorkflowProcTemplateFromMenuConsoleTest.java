/*
 * Checks that a new template opened while the delegation list is already open still gets its
 * WF_PROCTEMPLATE- number, and that nothing prints the word error.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A new process template opened from the menu while the delegation list is open gets its number. */
class WorkflowProcTemplateFromMenuConsoleTest {

    @Test
    void getsItsNumber() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_delegatesetting", "open wf_proctemplate"));
        assertTrue(text.contains("setValue number WF_PROCTEMPLATE-") && !text.contains("error"), text);
    }
}
