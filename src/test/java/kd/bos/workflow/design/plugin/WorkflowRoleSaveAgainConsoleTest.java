/*
 * Opens stored role 3001001 through the console, saves it again, and checks that the save ends by
 * showing the reference-record modal with no parameters and no callback.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A stored role opened on its numeric id and saved again shows the processes that reference it. */
class WorkflowRoleSaveAgainConsoleTest {

    @Test
    void savedAgainShowsItsReferences() throws Exception {
        // runIn runs the commands under this test's own data folder name, so the stored role it
        // opens comes from there.
        String text = ConsoleRun.text(ConsoleRun.runIn("WorkflowRoleSaveAgainConsoleTest", "open wf_role pkId=3001001", "op save"));
        assertTrue(text.endsWith("showForm wf_basedatarefrecordmodal {} callback=null"), text);
    }
}
