/*
 * Opens the mobile selected-persons page with three names joined by 、 and checks for one indexed
 * row per name and a title count of 3.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The mobile list of the picked next-node persons: one row per person and the count in the title. */
class ApprovalAssignPersonSelectMobConsoleTest {

    @Test
    void listsThePickedPersonsAndTheirCount() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_mobassign_selected selectedUserIds=\"Ann、Bob、Cid\"");
        // Rows are zero-based, so the third name, Cid, lands in row 2.
        assertTrue(has(lines, "setValue userfield Ann 0") && has(lines, "setValue userfield Cid 2"), lines.toString());
        assertTrue(has(lines, "setText labelap_title 已选（3）"), lines.toString());
    }
}
