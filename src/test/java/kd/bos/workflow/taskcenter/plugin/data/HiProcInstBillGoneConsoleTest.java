/*
 * Clicking the bill number of a finished process whose bill row is missing shows a notice instead
 * of opening the bill.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A finished process whose bill is gone: its link tells so. */
class HiProcInstBillGoneConsoleTest {

    @Test
    void tellsTheBillIsGone() throws Exception {
        // text joins the output lines, so one contains call searches everything printed.
        String text = ConsoleRun.text(ConsoleRun.runIn("HiProcInstBillGoneConsoleTest", "open wf_hiprocinst", "link billno 17901"));
        assertTrue(text.contains("showTipNotification 单据不存在，可能已被删除"), text);
    }
}
