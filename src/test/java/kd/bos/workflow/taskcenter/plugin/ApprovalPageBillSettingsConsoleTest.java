/*
 * Runs the console against the data named by this class (passed to runIn) and opens task 700961 on
 * the PC approval page. It checks that the bill page opens for definition 950961 without the
 * page-init failure, and that the node's bill settings hide description and enable amount.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The PC approval page shows the task's bill as a bill page, with the node's bill settings (wf_billpageattrcfg) applied. */
class ApprovalPageBillSettingsConsoleTest {

    @Test
    void theBillHidesAndUnlocksTheNodesFields() throws Exception {
        List<String> lines = ConsoleRun.runIn("ApprovalPageBillSettingsConsoleTest", "open wf_approvalpage_bac taskId=700961");
        assertTrue(has(lines, "showForm er_dailyreimbursebill {\"processDefinitionId\":950961") && !has(lines, "页面初始化失败"), lines.toString());
        assertTrue(has(lines, "setVisible false [description]") && has(lines, "setEnable true [amount]"), lines.toString());
    }
}
