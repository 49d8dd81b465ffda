/*
 * Opens stored role 1, selects member row 0, and shows the position picker to check that the
 * picker's filter is built from the user held in that row.
 */
package kd.bos.workflow.design.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A stored role's member row holds its user, so the row's position picker lists that user's positions. */
class WorkflowRoleStoredEntryConsoleTest {

    @Test
    void thePositionPickerOfAStoredRowFiltersOnItsUser() throws Exception {
        List<String> lines = ConsoleRun.runIn("WorkflowRoleStoredEntryConsoleTest", "open wf_role pkId=1", "row roleentry 0",
            "invoke userposition showF7");
        // The filter compares user.id with 1002, the user stored on row 0. The prefix match leaves
        // any further filter entries unchecked.
        assertTrue(has(lines, "showF7 userposition [{\"cP\":\"=\",\"originValue\":1002,\"property\":\"user.id\""), lines.toString());
    }
}
