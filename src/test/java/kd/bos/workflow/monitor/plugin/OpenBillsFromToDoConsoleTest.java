package kd.bos.workflow.monitor.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The to-do list's "view bill" page looks for a dead-letter job of the row (t_wf_deadletterjob, none here) and opens the task's bill. */
class OpenBillsFromToDoConsoleTest {

    @Test
    void theBillOpensInThePage() throws Exception {
        List<String> lines = ConsoleRun.runIn("OpenBillsFromToDoConsoleTest", "open wf_task", "select 700901", "item btnbill", "shown");
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[wf_openbills-") && l.contains("showForm er_dailyreimbursebill {\"processInstanceId\":900901")),
            lines.toString());
        assertTrue(!has(lines, "error afterCreateNewData WorkflowOpenBills"), lines.toString());
    }
}
