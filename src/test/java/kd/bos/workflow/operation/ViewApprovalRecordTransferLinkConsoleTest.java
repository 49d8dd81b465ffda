/*
 * Opens the approval record page with one transfer-enabled record and clicks the transfer link in
 * row 0. It checks that the transfer record form opens with that record's task and user, and that
 * it lists the logged transfer.
 */
package kd.bos.workflow.operation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A record's "view transfer record" link opens the task's transfer record (data/wf_taskhandlelog.json). */
class ViewApprovalRecordTransferLinkConsoleTest {

    @Test
    void transferLinkShowsTheTasksTransfers() throws Exception {
        String records = "[{\"activityName\":\"Audit\",\"groupDecisionType\":\"approve\",\"children\":[{\"assignee\":\"Ann\",\"result\":\"Agree\","
            + "\"message\":\"fine\",\"time\":\"2026-01-01T10:00\",\"taskId\":\"100000700003\",\"userId\":1002,\"showTransferRecord\":true}]}]";
        String text = ConsoleRun.text(ConsoleRun.run("open wf_viewapprovalrecord businessKey='5001' entityNumber=er_bill approvalRecordGroups=" + records,
            "link viewhistorytransfer 0", "shown"));
        // userId arrives as the string 1002 although the record holds a number, and coordinate is
        // false.
        assertTrue(text.contains("showForm wf_viewtransferrecord {\"taskId\":\"100000700003\",\"userId\":\"1002\",\"coordinate\":false} callback=null"), text);
        // Transferor and transferee fill row 0 one after the other for task 100000700003.
        assertTrue(text.contains("setValue transferor Team Lead 0\nsetValue transferee Administrator 0"), text);
    }
}
