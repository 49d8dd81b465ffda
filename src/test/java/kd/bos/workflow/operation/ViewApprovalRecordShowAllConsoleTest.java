/*
 * Seeds two approval rounds for business key 96000, each an instance row plus one comment row,
 * then opens the record page and clicks show-all twice. The output before the first two-row batch
 * must hold only the later round. From that batch on, both rounds appear. The rows are deleted in
 * finally, and the test then confirms that no comment rows remain.
 */
package kd.bos.workflow.operation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A bill approved in two rounds: the page shows the latest round, "show all" adds the earlier one. */
class ViewApprovalRecordShowAllConsoleTest {

    @Test
    void showAllAddsTheEarlierRound() throws Exception {
        // Creation times of 1000 ms and 2000 ms make 96002 the latest round.
        round(96001L, 1000L, "Audit", "Ann");
        round(96002L, 2000L, "Review", "Bob");
        try {
            String text = ConsoleRun.text(ConsoleRun.run("open wf_viewapprovalrecord businessKey='96000' entityNumber=er_bill",
                "item baritem_showallrecord", "item baritem_showallrecord"));
            // Splitting at the first two-row batch separates the initial view from the show-all
            // view.
            String first = text.substring(0, text.indexOf("batchCreateNewEntryRow entryentity 2"));
            assertTrue(first.contains("setValue assignee Bob 0") && !first.contains("Ann"), text);
            String all = text.substring(text.indexOf("batchCreateNewEntryRow entryentity 2"));
            // In the full view the earlier round is row 0 and the later round is row 1.
            assertTrue(all.contains("setValue assignee Ann 0")
                && all.contains("setValue assignee Bob 1"), text);
            // The second show-all click must end with the shown-all notice.
            assertTrue(text.endsWith("showSuccessNotification 已显示全部审批记录。"), text);
        } finally {
            // Deleting by business key removes both rounds even when an assertion failed.
            MemoryStore.delete("wf_hiprocinst", new QFilter[] {new QFilter("businesskey", "=", "96000")});
            MemoryStore.delete("wf_hicomment", new QFilter[] {new QFilter("businesskey", "=", "96000")});
        }
        assertFalse(MemoryStore.table("wf_hicomment").stream().anyMatch(r -> "96000".equals(r.get("businesskey"))));
    }

    /**
     * Adds one round: the instance, and a comment with id instanceId+10 (96011 or 96012) that
     * points back to it.
     */
    private static void round(long instanceId, long created, String node, String assignee) {
        DynamicObject instance = MemoryStore.newRow("wf_hiprocinst");
        instance.set("id", instanceId);
        instance.set("businesskey", "96000");
        instance.set("createdate", new Date(created));
        MemoryStore.save("wf_hiprocinst", instance);
        DynamicObject comment = MemoryStore.newRow("wf_hicomment");
        comment.set("id", instanceId + 10);
        comment.set("businesskey", "96000");
        comment.set("processinstanceid", instanceId);
        comment.set("activityname", node);
        comment.set("assignee", assignee);
        comment.set("resultname", "Agree");
        comment.set("message", "ok");
        // The comment time is one ms after the instance's creation time.
        comment.set("time", new Date(created + 1));
        MemoryStore.save("wf_hicomment", comment);
    }
}
