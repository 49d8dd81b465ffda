/*
 * Opens the to-do list and the handled list, selects one task in each and runs the chart
 * operation. The expected chart parameters come from the tasks' data. No output line may carry the
 * console's error marker.
 */
package kd.bos.workflow.form.operate.flowchart;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The to-do and handled lists' "view process chart" operation charts the selected task's process instance. */
class TaskCenterViewFlowchartConsoleTest {

    @Test
    void listChartOpensWithTheSelectedTasksInstance() throws Exception {
        // The whole store is emptied before the run, so no rows left by earlier tests in the same
        // process affect the lookups.
        MemoryStore.clear();
        List<String> lines = ConsoleRun.run("open wf_task", "select 100000700002", "op viewflowchart",
            "open wf_hitaskinst", "select 100000710001", "op viewflowchart");
        // "] error " is the form of an error line after the page prefix.
        assertTrue(lines.stream().noneMatch(l -> l.contains("] error ")), lines.toString());
        assertTrue(ConsoleRun.has(lines, "showForm wf_viewflowchart {\"procInstId\":\"100000900002\",\"billId\":\"100000800002\",\"entityName\":\"pm_purorderbill\""), lines.toString());
        assertTrue(ConsoleRun.has(lines, "showForm wf_viewflowchart {\"procInstId\":\"100000900000\",\"billId\":\"100000800000\",\"entityName\":\"er_dailyreimbursebill\""), lines.toString());
        // Only a process definition id is checked here, without saying which of the two charts it
        // belongs to.
        assertTrue(ConsoleRun.has(lines, "\"procdefId\":\"100000950001\""), lines.toString());
    }
}
