/*
 * The instance monitor's exception button opens the failed-job list filtered to the selected
 * instance.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The instance monitor's exception button opens the exception list on the ticked instance's failed jobs. */
class InstanceExceptionListConsoleTest {

    @Test
    void opensTheExceptionListOfTheInstance() throws Exception {
        // The instance and its jobs are not saved in this class; `runIn` receives the class name
        // first. The steps select the instance, press the button, display the opened list and
        // print its rows.
        String text = ConsoleRun.text(ConsoleRun.runIn("InstanceExceptionListConsoleTest", "open wf_execution",
            "select 3000019101", "item barerrormessage", "shown", "list"));
        // Only job E-9101 may appear, so the list is filtered to the selected instance, and "rows
        // 1" rules out any other row.
        assertTrue(text.contains("open wf_deadletterjob_list {}") && text.contains("E-9101") && !text.contains("E-9999")
            && text.endsWith("rows 1"), text);
    }
}
