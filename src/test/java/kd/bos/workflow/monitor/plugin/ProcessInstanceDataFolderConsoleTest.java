/*
 * Drives the instance monitor through two changes on instance 100000900001. It suspends the
 * instance after confirming, then sets the node's participants. It closes the dialog and opens it
 * again to check that the participants were saved.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** data/'s administrator on the instance monitor: suspends the instance, sets its node's participants and sees them on reopening. */
class ProcessInstanceDataFolderConsoleTest {

    @Test
    void suspendsAndSetsParticipants() throws Exception {
        // The instance is selected again before `updateprocinst`. The second `updateprocinst`
        // after `close` reloads the form from the stored data rather than reusing the edited one.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 100000900001", "item suspend", "confirm suspend Yes",
            "select 100000900001", "item updateprocinst", "shown", "set participant [1002,1004]", "click confirmbtn", "close", "item updateprocinst", "shown"));
        assertTrue(text.contains("showSuccessNotification 流程挂起成功。") && text.contains("showSuccessNotification 设置成功。"), text);
        // The reopened form ends by loading `[1002,1004]`, and no text with "权限" appears, so
        // neither step was refused for permissions.
        assertTrue(text.endsWith("setValue participant [1002,1004]") && !text.contains("权限"), text);
    }
}
