/*
 * The linked flowchart page forwards to the flowchart only when it receives a business key.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The linked flowchart page shows the chart of the bill it gets, and nothing without a business key. */
class WorkflowLinkToViewFlowchartConsoleTest {

    @Test
    void showsTheChartOfTheGivenBill() throws Exception {
        // Both `entityNumber` and `businessKey` are passed on unchanged to `wf_viewflowchart`,
        // which is then opened.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_linktoviewflowchart entityNumber=er_bill businessKey=\"123\""));
        assertTrue(text.contains("showForm wf_viewflowchart {\"entityNumber\":\"er_bill\",\"businessKey\":\"123\"} callback=null")
            && text.endsWith("open wf_viewflowchart {\"entityNumber\":\"er_bill\",\"businessKey\":\"123\"}"), text);
        text = ConsoleRun.text(ConsoleRun.run("open wf_linktoviewflowchart entityNumber=er_bill"));
        // With no business key, the page only opens itself and no flowchart form follows.
        assertTrue(text.endsWith("open wf_linktoviewflowchart {\"entityNumber\":\"er_bill\"}"), text);
    }
}
