/*
 * Seeds two common comments next to data/'s 760001, then opens the common-comment form twice with
 * the same params. The first open has no default decision and the second has Consent as its
 * default, and each open is followed by a click on one row. The assertions check the rows written
 * into each entry, the row count under Consent and the comments returned to the parent.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The node's common comments by decision type (or those of one decision); a row click returns the comment. */
class WorkflowCommonCommentConsoleTest {
    /**
     * 760003 is tied to both Reject and Consent, so it can appear under either; decisionOptionList
     * maps each decision number to its audit type.
     */
    private static final String PARAMS = "auditCommentList=\"[{\"basedataid\":760001,\"decision\":\"Consent\"},"
        + "{\"basedataid\":760003,\"decision\":\"Reject,Consent\"},{\"basedataid\":760002,\"decision\":\"Consent\"}]\" "
        + "decisionOptionList=\"[{\"number\":\"Consent\",\"auditType\":\"approve\"},{\"number\":\"Reject\",\"auditType\":\"reject\"}]\"";

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void groupsTheCommentsByDecisionTypeOrListsThoseOfOneDecision() throws Exception {
        MemoryStore.clear();
        for (String row : new String[] {
            "{\"id\":760002,\"name\":{\"zh_CN\":\"Agreed as proposed\"},\"decisiontype\":\"approve\",\"enable\":true}",
            "{\"id\":760003,\"name\":{\"zh_CN\":\"Missing receipts\"},\"decisiontype\":\"reject\",\"enable\":true}"}) {
            // 760002 is of type approve and 760003 of type reject.
            MemoryStore.save("wf_commonauditcommenttree", MemoryStore.fromJson("wf_commonauditcommenttree", JSON.parseObject(row)));
        }
        List<String> lines = ConsoleRun.run("open wf_workflowcommoncomment " + PARAMS, "row rejectentryentity 0",
            "open wf_workflowcommoncomment " + PARAMS + " defultDesionNumber=Consent", "row consententryentity 1");
        // 760001 is data/'s comment.
        assertTrue(has(lines, "setValue consenttextfield {\"zh_CN\":\"Budget checked\"} 0"), lines.toString());
        assertTrue(has(lines, "setValue consenttextfield {\"zh_CN\":\"Agreed as proposed\"} 1"), lines.toString());
        assertTrue(has(lines, "setValue rejecttextfield {\"zh_CN\":\"Missing receipts\"} 0"), lines.toString());
        // In the first open, grouped by type, Consent holds 760001 and 760002 and Reject holds
        // 760003. The second open lists Consent's three ids in param order, 760001, 760003,
        // 760002, so its row 1 is Missing receipts.
        assertTrue(has(lines, "batchCreateNewEntryRow consententryentity 3"), lines.toString());
        // The same comment is returned twice: from Reject's row 0 in the first open and from
        // Consent's row 1 in the second.
        assertEquals(2, lines.stream().filter(l -> l.endsWith("returnDataToParent {\"zh_CN\":\"Missing receipts\"}")).count(), lines.toString());
    }
}
