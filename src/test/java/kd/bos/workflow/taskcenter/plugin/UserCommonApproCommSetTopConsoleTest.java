/*
 * Opens the current user's approve comments, moves row 1 to the top, confirms, and checks both the
 * console output and the stored order. The store is cleared before and after the test.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Own common comments: the picked comment is moved to the top and saved first. */
class UserCommonApproCommSetTopConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void setTopSavesThePickedCommentFirst() throws Exception {
        MemoryStore.clear();
        // Row 1 is the second row, so settop must emit setEntryRowTop for index 1. btnok then
        // returns that comment's zh_CN text to the parent.
        List<String> lines = ConsoleRun.run("open wf_usercommonapprocomm auditType=approve", "row entryentity 1", "item settop", "click btnok");
        assertTrue(has(lines, "setEntryRowTop entryentity [1]") && has(lines, "returnDataToParent {\"zh_CN\":\"Agreed\"}"), lines.toString());
        // Reads back the comments that user 1001 created for decisiontype approve, in the order
        // MemoryStore.find returns them. The assertion takes that order as the saved order.
        List<String> saved = MemoryStore.find("wf_usapprovalcomm", null).stream()
            .filter(r -> r.getLong("createid") == 1001L && "approve".equals(r.getString("decisiontype")))
            .map(r -> r.getLocaleString("name").getLocaleValue()).collect(Collectors.toList());
        // "Agreed" was at row 1 and must now come first.
        assertEquals(List.of("Agreed", "Approved, please proceed"), saved);
    }
}
