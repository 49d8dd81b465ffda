/*
 * Checks the approval record page in two ways. One test passes the records in as a JSON open
 * parameter. The other reads them from the data folder after navigating from a bill's flow chart.
 * The first test also opens the page without a business key and expects the configuration error.
 */
package kd.bos.workflow.operation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The "view approval record" page lists the records the bill handed over: one row per approver, with the transfer link. */
class ViewApprovalRecordConsoleTest {

    @Test
    void listsTheHandedOverRecords() throws Exception {
        // One group with one child; showTransferRecord true is what produces the transfer link and
        // the attribute cells.
        String records = "[{\"activityName\":\"Audit\",\"groupDecisionType\":\"approve\",\"children\":[{\"assignee\":\"Ann\","
            + "\"result\":\"Agree\",\"message\":\"<b>fine</b>\",\"time\":\"2026-01-01T10:00\",\"taskId\":\"77\",\"userId\":11,\"showTransferRecord\":true}]}]";
        String text = ConsoleRun.text(ConsoleRun.run("open wf_viewapprovalrecord businessKey='5001' entityNumber=er_bill approvalRecordGroups=" + records));
        assertTrue(text.contains("batchCreateNewEntryRow entryentity 1"), text);
        // The HTML in the message is stripped, so <b>fine</b> is written as fine; the trailing 0
        // is the row index.
        assertTrue(text.contains("setValue assignee Ann 0") && text.contains("setValue message fine 0") && text.contains("setValue activityname Audit 0"), text);
        assertTrue(text.contains("setValue viewhistorytransfer 查看转交记录 0") && text.contains("setValue taskattribute 转交 0"), text);

        // Without businessKey the page stops with an error instead of listing.
        text = ConsoleRun.text(ConsoleRun.run("open wf_viewapprovalrecord"));
        assertTrue(text.endsWith("showErrorNotification “单据ID”字段数据为空，请检查配置。"), text);
    }

    @Test
    void listsTheBillsStoredRecords() throws Exception {
        // The instance and its records are rows of the data folder (ids long, as the host's); the bill's chart shows them.
        kd.bos.stub.store.MemoryStore.clear();
        String text = ConsoleRun.text(ConsoleRun.runIn("ViewApprovalRecordConsoleTest",
            "open er_dailyreimbursebill", "select 800001", "op viewflowchart", "shown",
            "invoke workflowdesigner loadData wf_viewflowchart {\"procInstId\":\"900001\"}", "item barviewapprovalrecord", "shown"));
        kd.bos.stub.store.MemoryStore.clear();
        assertTrue(text.contains("setValue assignee Team Lead 1") && text.contains("setValue assignee Travel Clerk 0"), text);
        // Row 1's time, user id and task id must be written one after another.
        assertTrue(text.contains("setValue formatstrtime 2026-12-09 16:20:00 1\nsetValue userid 1002 1\nsetValue taskid 930002 1"), text);
    }
}
