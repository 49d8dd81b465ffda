/*
 * Opens the participant user list form in the console, double-clicks row 11 and checks that the
 * last console line records that double-click as cancelled.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The participant wizard's user list keeps a double-clicked row from being taken: the double-click is cancelled. */
class UserTreeListF7PartConsoleTest {

    @Test
    void cancelsTheDoubleClick() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open bos_usertreelistf7_part", "dblclick 11"));
        assertTrue(text.endsWith("listRowDoubleClickCancelled 11"), text);
    }
}
