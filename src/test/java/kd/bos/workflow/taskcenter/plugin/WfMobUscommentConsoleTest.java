/*
 * Scripts the mobile add and edit forms for common comments and reads back what was stored.
 * names() filters to user 1001 and one decision type and sorts by seqnum, so the checks compare
 * saved order rather than store order. The store is cleared before and after each test.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Mobile common comments: the add form saves a new one; the edit form lists, adds and saves them all. */
class WfMobUscommentConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    /**
     * Collects the zh_CN names of user 1001's comments for decisionType, ordered by seqnum
     * ascending.
     */
    private static List<String> names(String decisionType) {
        return MemoryStore.find("wf_usapprovalcomm", null).stream()
            .filter(r -> r.getLong("createid") == 1001L && decisionType.equals(r.getString("decisiontype")))
            .sorted(Comparator.comparingInt((DynamicObject r) -> r.getInt("seqnum")))
            .map(r -> r.getLocaleString("name").getLocaleValue()).collect(Collectors.toList());
    }

    @Test
    void addFormSavesTheNewCommentAfterTheOthers() throws Exception {
        MemoryStore.clear();
        List<String> lines = ConsoleRun.run("open wf_mob_add_uscomment auditType=reject",
            "set approvalmsg {\"zh_CN\":\"Needs_receipts\"}", "click addnew");
        // The new comment's name and an id are returned to the parent; the id's value is not
        // checked.
        assertTrue(has(lines, "returnDataToParent {\"name\":{\"zh_CN\":\"Needs_receipts\"},\"id\":"), lines.toString());
        // "Please revise" is already stored for reject, so the new comment must sort after it.
        assertEquals(List.of("Please revise", "Needs_receipts"), names("reject"));
    }

    @Test
    void editFormListsAddsAndSavesTheComments() throws Exception {
        MemoryStore.clear();
        // "click addnew" opens the add form, "confirm" hands its text back, and "close" closes it
        // before the edit form is saved.
        List<String> lines = ConsoleRun.run("open wf_mob_edit_uscomment auditType=approve", "click addnew", "shown",
            "set approvalmsg {\"zh_CN\":\"Checked\"}", "click confirm", "close", "click save");
        // Row 0 is filled from the stored approve comments when the form opens.
        assertTrue(has(lines, "setValue name {\"zh_CN\":\"Approved, please proceed\"} 0"), lines.toString());
        // The add form is opened with the edit form's auditType and confirm set to true.
        assertTrue(has(lines, "showForm wf_mob_add_uscomment {\"auditType\":\"approve\",\"confirm\":true}"), lines.toString());
        // The returned comment lands at row 2, after the two existing approve comments.
        assertTrue(has(lines, "setValue name {\"zh_CN\":\"Checked\"} 2"), lines.toString());
        // Save writes all three in row order, so their seqnum values follow the rows.
        assertEquals(List.of("Approved, please proceed", "Agreed", "Checked"), names("approve"));
    }
}
