/*
 * The dead-letter list's condition-parse item passes the bill's number as its lookup key.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The exception-flow list looks the condition parse log up by the bill's number. */
class WorkflowDeadLetterJobBillNoConsoleTest {

    @Test
    void conditionParseLogOpensOnTheBillNumber() throws Exception {
        // Row 1431 is not saved in this class; `runIn` receives the class name first.
        String text = ConsoleRun.text(ConsoleRun.runIn("WorkflowDeadLetterJobBillNoConsoleTest",
            "open wf_deadletterjob_list selectedRows=1431", "item condparseprocedure"));
        // The key sent is the bill number `BX-0001`, under the field `billnoorbusinesskey`.
        assertTrue(text.contains("\"billnoorbusinesskey\":\"BX-0001\""), text);
    }
}
