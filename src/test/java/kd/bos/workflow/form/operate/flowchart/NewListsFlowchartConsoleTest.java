/*
 * Opens the to-submit list and the sent list over the data set named after this class and runs the
 * chart operation on one selected row in each. Each selected row id is used as procInstId, and
 * each row gives a different billId.
 */
package kd.bos.workflow.form.operate.flowchart;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The new to-submit and sent lists chart the selected process's instance. */
class NewListsFlowchartConsoleTest {

    @Test
    void chartsTheSelectedProcess() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("NewListsFlowchartConsoleTest", "open wf_toapplyprocess", "select 18401",
            "op viewflowchart", "open wf_applyedprocess", "select 18402", "op viewflowchart"));
        // The selected row id 18401 becomes procInstId, while billId 18409 comes from that row's
        // own bill.
        assertTrue(text.contains("showForm wf_viewflowchart {\"procInstId\":\"18401\",\"billId\":\"18409\""), text);
        assertTrue(text.contains("showForm wf_viewflowchart {\"procInstId\":\"18402\",\"billId\":\"18408\""), text);
    }
}
