/*
 * Opens task 100000700001's PC approval page and clicks two toolbar items. The flowchart item must
 * open the flowchart viewer for the bill's entity and business key. The circulation-log item must
 * open the log for the task with no callback.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The PC approval page's toolbar: the bill's flowchart and the task's circulation log. */
class ApprovalPageFlowchartAndCirculateLogConsoleTest {

    @Test
    void flowchartShowsTheBillsProcess() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_approvalpage_bac taskId=100000700001", "item btnworkflow");
        assertTrue(has(lines, "showForm wf_viewflowchart {\"entityNumber\":\"er_dailyreimbursebill\",\"businessKey\":\"100000800001\"}"), lines.toString());
    }

    @Test
    void circulateLogOpensTheTasksLog() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_approvalpage_bac taskId=100000700001", "item circulatelog");
        // The task id is passed as an unquoted number, while the flowchart's businessKey is passed
        // as a string.
        assertTrue(lines.get(lines.size() - 1).endsWith("showForm wf_circulatelog {\"taskId\":100000700001} callback=null"), lines.toString());
    }
}
