/*
 * Asks the to-do list for the filter values of its group column and its create-date column.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The to-do list's group filter lists the groups of the user's displayed to-dos, "Ungrouped" first. */
class ToHandleGroupFilterConsoleTest {

    @Test
    void groupFilterListsTheUsersToDoGroups() throws Exception {
        // The tasks and participants are store rows (read by SQL from t_wf_task, t_wf_participant); the groups t_ table rows.
        MemoryStore.clear();
        List<String> lines = ConsoleRun.runIn("ToHandleGroupFilterConsoleTest", "open wf_task", "filter groupnumber.name createdate");
        // Cleared before the assertions run, so even a failed assertion leaves an empty store
        // behind.
        MemoryStore.clear();
        // The ungrouped entry comes first, then Finance and HR; createdate offers no values.
        assertTrue(has(lines, "filterColumn groupnumber.name  [\"945713897455805440=未分组\",\"740011=Finance\",\"740012=HR\"]")
            && has(lines, "filterColumn createdate  []"), lines.toString());
    }
}
