/*
 * Opens the wf_model list twice on the same data folder, once as user 1002 and once without naming
 * a user, and checks that 1002 sees only the branch model while the other run sees both models.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A data-admin group's org range narrows the model list of its admin (1002); the root group's admin (1001) sees all. */
class AdminGroupNarrowingConsoleTest {

    @Test
    void theGroupsAdminSeesOnlyItsOrgsModels() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runInAs("1002", "AdminGroupNarrowingConsoleTest", "open wf_model", "list"));
        // The trailing "rows 1" shows that Proc_head is missing for 1002, and not only that
        // Proc_branch is present.
        assertTrue(text.contains("\"number\":\"Proc_branch\"") && text.endsWith("rows 1"), text);
        text = ConsoleRun.text(ConsoleRun.runIn("AdminGroupNarrowingConsoleTest", "open wf_model", "list"));
        assertTrue(text.contains("\"number\":\"Proc_head\"") && text.contains("\"number\":\"Proc_branch\""), text);
    }
}
