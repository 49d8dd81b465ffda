package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** Role dimensions: a new dimension row may be deleted (its can-delete flag starts true): the selected row is removed and the rows left are renumbered. */
class WorkflowRoleDimensionRemoveConsoleTest {

    @Test
    void removesTheSelectedNewRow() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_roledimension roleid=5", "item add", "item add", "item add",
            "row entryentity 0", "item remove"));
        assertTrue(text.endsWith("deleteEntryRows entryentity [0]\nsetValue index dimension1 0\nsetValue index dimension2 1"), text);
    }
}
