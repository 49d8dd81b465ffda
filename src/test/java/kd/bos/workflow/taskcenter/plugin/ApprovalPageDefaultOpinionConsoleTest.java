/*
 * Runs as user 1005 against the data named by this class and opens three tasks on the
 * audit-comment page. On the first, the approve opinion becomes the decision's name. On the
 * second, a node requiring a comment sets the opinion to null. On the third, the opinion is the
 * common comment that node gives the decision.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/**
 * A user without common opinions: the approve decision's opinion starts as the decision's name, or as the common audit
 * comment the node gives the decision (auditCommentModel), but stays empty on a node that requires a written comment
 * (mustWriteComment).
 */
class ApprovalPageDefaultOpinionConsoleTest {

    @Test
    void approveOpinionIsTheDecisionName() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runInAs("1005", "ApprovalPageDefaultOpinionConsoleTest", "open wf_approvalpage_auditcomm taskId=100000760001"));
        // The trailing newline pins the whole decision value, so a longer value starting the same
        // way would not pass.
        assertTrue(text.contains("setValue combo_decision Approve_and_Consent_and_approve\n")
            && text.contains("setValue msg_approval {\"zh_CN\":\"Approve\"}"), text);
    }

    @Test
    void nodeRequiringACommentLeavesTheOpinionEmpty() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runInAs("1005", "ApprovalPageDefaultOpinionConsoleTest", "open wf_approvalpage_auditcomm taskId=100000760002"));
        // The newline here likewise requires null to be the entire value that is set.
        assertTrue(text.contains("setValue msg_approval null\n"), text);
    }

    @Test
    void nodeCommonCommentOfTheDecisionIsTheOpinion() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runInAs("1005", "ApprovalPageDefaultOpinionConsoleTest", "open wf_approvalpage_auditcomm taskId=100000760003"));
        assertTrue(text.contains("setValue msg_approval {\"zh_CN\":\"Budget checked\"}"), text);
    }
}
