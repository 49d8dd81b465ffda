/*
 * Opens the settings for row 17501 in the data set named after this class and checks that the
 * stored open-list flag is shown set to true.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The business flow's stored "open list" flag shows checked when its settings are opened again. */
class BpmBillFlowOpenListFlagConsoleTest {

    @Test
    void showsTheStoredFlag() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("BpmBillFlowOpenListFlagConsoleTest", "open bpm_billflowattrsettings pkId='17501'"));
        assertTrue(text.contains("setValue cardclickopenlist true"), text);
    }
}
