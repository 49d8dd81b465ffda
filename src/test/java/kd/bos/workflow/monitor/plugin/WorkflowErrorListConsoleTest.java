/*
 * The app's exception-flow page opens the full exception monitor and refreshes its embedded list
 * on a custom event.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The app's exception-flow list opens the exception monitor on the app page and refreshes on any custom event. */
class WorkflowErrorListConsoleTest {

    @Test
    void opensTheMonitorAndRefreshes() throws Exception {
        // The `refresh` custom event is sent to the `billlistap` control after the monitor button
        // is clicked.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_deadletterjob", "open wf_errorlist", "click btnopenerrormointor",
            "custom billlistap refresh"));
        assertTrue(text.contains("showForm bos_list {\"billFormId\":\"wf_deadletterjob\"} callback=null"), text);
        // Any custom event on the list ends in a `refreshData` call on that control.
        assertTrue(text.endsWith("invokeControlMethod billlistap refreshData"), text);
    }
}
