/*
 * Runs the fixed inner-variable picker twice through ConsoleRun and checks its printed output:
 * opening fills three rows, OK with row 1 selected returns that row's id and name to the parent
 * and closes, and OK with nothing clicked closes too.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The fixed process variable picker lists the three fixed variables and returns the clicked one; with no row clicked it closes without data. */
class WorkflowProcessVariableNameConsoleTest {

    @Test
    void listsFixedVariablesAndReturnsTheClickedOne() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_process_innervariable", "row entryentity 1", "click btnok"));
        assertTrue(text.contains("batchCreateNewEntryRow entryentity 3\nsetValue variables_id bizApplier 0"), text);
        assertTrue(text.contains("setValue variables_id workflowOrg 2"), text);
        // Rows are bizApplier at 0 and workflowOrg at 2, so row 1 is taskGroupBy, and close must
        // follow the returned data.
        assertTrue(text.endsWith("returnDataToParent {\"variablesId\":\"taskGroupBy\",\"variablesName\":\"待办任务分组信息\"}\nclose"), text);

        // The second run skips the row click, so its output must end with a row=2 line followed by
        // close.
        text = ConsoleRun.text(ConsoleRun.run("open wf_process_innervariable", "click btnok"));
        assertTrue(text.endsWith("row=2\nclose"), text);
    }
}
