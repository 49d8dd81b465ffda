/*
 * Opens the mobile task handle page for task 100000700001 through ConsoleRun.run on the seeded
 * data alone. It checks that the embedded mobile bill form opens and that the payee field is
 * hidden.
 */
package kd.bos.workflow.taskcenter.plugin.taskmodel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The mobile task page of data/'s to-do embeds the bill's mobile form, which hides the field the node's mobile page setting hides. */
class TaskHandlePageMobileBillSettingConsoleTest {

    @Test
    void mobileBillHidesTheNodesHiddenField() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_taskhandlepage_mob taskId=100000700001");
        // Both checks must hold together. The mobile bill form is opened with a JSON parameter
        // object, and payee is made invisible.
        assertTrue(ConsoleRun.has(lines, "open er_dailyreimbursebill_mob {") && ConsoleRun.has(lines, "setVisible false [payee]"), lines.toString());
    }
}
