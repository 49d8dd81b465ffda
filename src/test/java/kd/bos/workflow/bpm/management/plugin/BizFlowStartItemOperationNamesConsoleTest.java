/*
 * Replays the dialog for process 17800 and checks that row 0's stored operations are shown by the
 * bill's operation names, joined with a comma.
 */
package kd.bos.workflow.bpm.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The start-condition dialog names a stored start item's operations by the bill's operations. */
class BizFlowStartItemOperationNamesConsoleTest {

    @Test
    void namesTheStoredOperations() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("BizFlowStartItemOperationNamesConsoleTest", "open bpm_startupcondition procDefId=17800"));
        assertTrue(text.contains("setValue operationname 提交,审核 0"), text);
    }
}
