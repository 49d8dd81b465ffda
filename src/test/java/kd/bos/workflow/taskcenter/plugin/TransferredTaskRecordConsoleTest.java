/*
 * Transfers to-do 100000700002 to user 1002, switches to 1002 to approve it, and reopens its
 * approval page. The last output line mentioning SHOW_APPROVALRECORD must carry showTransferRecord
 * true.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The approval record of a transferred to-do, once decided, links to its transfer records. */
class TransferredTaskRecordConsoleTest {

    @Test
    void recordOfTransferredTaskLinksToTransfers() throws Exception {
        // reduce((a, b) -> b) keeps the last matching line, so a record shown before the decision
        // cannot pass the check. With no match, the result is an empty string and the assertion
        // fails.
        String record = ConsoleRun.run("open wf_transfertohandletask taskIds=[100000700002]", "set transferto 1002", "click confirmbtn",
            "user 1002", "open wf_approvalpage_bac taskId=100000700002", "set msg_approval {\"zh_CN\":\"ok\"}", "click btnsubmit_approval",
            "open wf_approvalpage_bac taskId=100000700002", "user 1001").stream().filter(l -> l.contains("SHOW_APPROVALRECORD"))
            .reduce((a, b) -> b).orElse("");
        assertTrue(record.contains("\"showTransferRecord\":true"), record);
    }
}
