/*
 * Opens a handled task from the handled list and follows it to its PC approval page. The page
 * embeds the task's bill view-only and shows the approval record. A second case opens a to-do
 * whose node offers no decisions and expects the page to fail with that reason.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/**
 * data/'s handled task opened from the handled list: its PC approval page opens view-only on its bill, node and approval record;
 * a to-do's node without decisions is said to have none.
 */
class HandledTaskPageConsoleTest {

    @Test
    void handledTaskOpensItsApprovalPage() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_hitaskinst", "link subject 100000710001", "shown");
        assertTrue(has(lines, "showForm wf_approvalpage_bac {\"taskId\":100000710001,\"type\":\"handled\"}"), lines.toString());
        // The embedded bill is opened with its process definition and in view-only mode.
        assertTrue(has(lines, "] open er_dailyreimbursebill {\"processDefinitionId\":100000950001,") && has(lines, "\"onlyView\":true"), lines.toString());
        // No decisions to take: the approval record instead.
        assertTrue(has(lines, "addAction SHOW_APPROVALRECORD") && !has(lines, "setComboItems combo_decision"), lines.toString());
        // None of the usual failure markers may appear anywhere in the output.
        assertFalse(has(lines, "页面初始化失败") || has(lines, "] error ") || has(lines, "showErrMessage"), lines.toString());
    }

    @Test
    void nodeWithoutDecisionsIsNamed() throws Exception {
        // A to-do of no known process: its node has no decisions.
        List<String> lines = ConsoleRun.runIn("HandledTaskPageConsoleTest", "open wf_approvalpage_bac taskId=100000700009");
        // The decision-lookup message and the init-failure message arrive in one notification.
        assertTrue(has(lines, "showErrorNotification 决策项不存在。 页面初始化失败。"), lines.toString());
    }
}
