/*
 * Opens the running-process list, selects instance 900061, and opens its bill from the btnbill
 * item. It checks that the bill view receives the instance id and hides the field its node
 * configures. All stored tables are wiped after the test.
 */
package kd.bos.workflow.runtime.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A process's bill opened from "my running processes" shows with its node's bill settings, found through the process instance. */
class ApprovalBillPageSettingsConsoleTest {

    /**
     * MemoryStore.clear empties every table, so nothing this test loads is seen by later tests.
     */
    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void theBillOfTheInstanceHidesTheNodesHiddenField() throws Exception {
        List<String> lines = ConsoleRun.runIn("ApprovalBillPageSettingsConsoleTest", "open wf_execution_tc", "select 900061",
            "item btnbill", "shown");
        // The bill is opened with the selected instance's id as its first parameter, which is how
        // the node settings are found.
        assertTrue(has(lines, "] open er_dailyreimbursebill {\"processInstanceId\":900061"), lines.toString());
        // The hide call must come from the bill's own view, whose lines start with
        // "[er_dailyreimbursebill-", and not from the list page.
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("[er_dailyreimbursebill-") && l.endsWith("setVisible false [description]")), lines.toString());
    }
}
