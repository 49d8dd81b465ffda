/*
 * Opens the process model list with its filters applied and checks that exactly one approval-flow
 * model, keyed Proc_leave, is listed. The assertion also requires that no filter error was
 * printed.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The model list loads with its filters set: the approval-flow models are listed. */
class WorkflowModelListFilterConsoleTest {

    /**
     * Runs both before and after each test. It clears the folder named after this class, which is
     * the same name the run below works in, so each run starts empty and leaves nothing behind.
     */
    @BeforeEach
    @AfterEach
    void clearRows() {
        DataFolder.clear("WorkflowModelListFilterConsoleTest");
    }

    @Test
    void listShowsTheApprovalFlowModels() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("WorkflowModelListFilterConsoleTest", "open wf_model", "list"));
        // All three checks must hold together: no filter error, the model's key appears in the
        // listed JSON, and the output ends with a row count of exactly 1.
        assertTrue(!text.contains("error setFilter") && text.contains("\"key\":\"Proc_leave\"") && text.endsWith("rows 1"), text);
    }
}
