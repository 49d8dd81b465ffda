/*
 * Opens the reminder dialog from the running-process list for a process whose handlers' names
 * contain spaces.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The reminder dialog opened from "my running processes" shows the handlers' names whole. */
class ReminderDialogNameConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void showsTheHandlersNamesWhole() throws Exception {
        List<String> lines = ConsoleRun.runIn("ReminderDialogNameConsoleTest", "open wf_execution_tc", "select 900021",
            "item reminders", "shown");
        // Both names appear unsplit, joined by a comma: "Team Lead,Travel Clerk".
        assertTrue(has(lines, "setValue taskdealperson Team Lead,Travel Clerk"), lines.toString());
    }
}
