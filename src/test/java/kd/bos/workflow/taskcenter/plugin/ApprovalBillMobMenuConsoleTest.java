/*
 * Each test runs a short console script on the mobile bill page of task 100000700001 and checks
 * which form it opens: the mobile flowchart, the mobile approval-record list or the feedback page.
 * Each form is keyed by process instance 100000900001 and, where needed, business key
 * 100000800001. The last test also opens the mobile approval page in the same run and visits its
 * feedback tab.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The mobile bill page of a task: its menu's flowchart and all approval records, and adding a feedback note; the feedback tab of it and of the approval page. */
class ApprovalBillMobMenuConsoleTest {

    @Test
    void flowchartOpensTheInstancesMobileChart() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_approvalbillmob taskId=100000700001", "item mbaritemap_viewflowchart");
        // The instance id is passed as a string under procInstId.
        assertTrue(has(lines, "showForm wf_viewflowchartmobile {\"procInstId\":\"100000900001\"}"), lines.toString());
    }

    @Test
    void allApprovalRecordsOpenTheRecordPageOfTheBill() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_approvalbillmob taskId=100000700001", "item btnallapprovalrecord");
        // The record page's parameters are JSON nested inside the form parameters, hence the
        // escaped quotes; procInstId is a number there and businessKey is a string.
        assertTrue(has(lines, "showForm wf_mobilapprovalrecord ") && has(lines, "\\\"procInstId\\\":100000900001")
            && has(lines, "\\\"businessKey\\\":\\\"100000800001\\\""), lines.toString());
    }

    @Test
    void addFeedbackOpensTheFeedbackPageOfTheInstance() throws Exception {
        // Both pages are opened in one run, so the feedback count label is written twice.
        List<String> lines = ConsoleRun.run("open wf_approvalbillmob taskId=100000700001", "click labelap_addfeedback",
            "tab tabap tab_feedback", "open wf_approvalpage_mob taskId=100000700001", "tab tabap tab_feedback");
        // The feedback page gets the instance id as a number and the business key as a string, and
        // answers to addfeedbackcallback.
        assertTrue(has(lines, "showForm wf_feedbackmobile {\"processInstanceId\":100000900001,\"businesskey\":\"100000800001\"} callback=addfeedbackcallback"), lines.toString());
        // The feedback tab of both mobile pages counts the notes.
        assertTrue(lines.stream().filter(l -> l.endsWith("setText labelap_feedbackcount 全部 0 条附加说明")).count() == 2, lines.toString());
    }
}
