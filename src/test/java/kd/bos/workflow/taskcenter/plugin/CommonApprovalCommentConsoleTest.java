/*
 * Seeds four comment rows in the in-memory store, turns on the setting that reads comments from
 * basedata, then opens the common comment picker for the approve type and clicks a row. Of the
 * four rows, only 760001 and 760003 are both enabled and of type approve, so those two are the
 * rows expected in the picker's grid. The disabled row and the reject row must not appear anywhere
 * in the output. The row click must return the clicked comment's id and name, after which the
 * picker closes.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Common comment picker: the enabled basedata comments of the decision type; a row click returns it. */
class CommonApprovalCommentConsoleTest {

    @AfterEach
    void clear() {
        // The setting and the store outlive a single test, so both are reset afterwards to keep
        // later tests in the same JVM from seeing basedata comments.
        Settings.set("workflow.config.enableGetCommentFromBasedata", "false");
        MemoryStore.clear();
    }

    @Test
    void listsTheEnabledBasedataCommentsAndReturnsTheClickedOne() throws Exception {
        // Cleared before seeding as well, so rows left by an earlier test cannot add to the four
        // below.
        MemoryStore.clear();
        for (String row : new String[] {
            "{\"id\":760001,\"name\":{\"zh_CN\":\"Budget checked\"},\"decisiontype\":\"approve\",\"enable\":true}",
            "{\"id\":760002,\"name\":{\"zh_CN\":\"Missing receipts\"},\"decisiontype\":\"reject\",\"enable\":true}",
            "{\"id\":760003,\"name\":{\"zh_CN\":\"Agreed as proposed\"},\"decisiontype\":\"approve\",\"enable\":true}",
            "{\"id\":760004,\"name\":{\"zh_CN\":\"Old wording\"},\"decisiontype\":\"approve\",\"enable\":false}"}) {
            MemoryStore.save("wf_commonauditcommenttree", MemoryStore.fromJson("wf_commonauditcommenttree", JSON.parseObject(row)));
        }
        // Turned on only after the rows are saved and before the open command, so the picker is
        // opened with the setting on.
        Settings.set("workflow.config.enableGetCommentFromBasedata", "true");
        // Row 1 is the second of the two shown comments: 760001 sits at row 0 and 760003 at row 1.
        List<String> lines = ConsoleRun.run("open wf_commonapprovalcomment auditType=approve", "row entryentity 1");
        assertTrue(has(lines, "setValue auditcomments_content Budget checked 0"), lines.toString());
        // A single check covers both excluded cases: the disabled approve row and the enabled
        // reject row.
        assertFalse(has(lines, "Old wording") || has(lines, "Missing receipts"), lines.toString());
        assertTrue(has(lines, "returnDataToParent {\"760003\":\"Agreed as proposed\"}"), lines.toString());
        // The close must be the very last output line, after the returnDataToParent above.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
    }
}
