/*
 * Opens the participant settings wizard and presses Next with nothing chosen, checking the first
 * step's layout and the refusal.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The participant wizard starts on the type step and asks for a type before going on. */
class PartAssistConsoleTest {

    @Test
    void startsOnTheTypeStepAndWantsATypeSelected() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_participantsetting", "click btnnext"));
        assertTrue(text.contains("setFormTitle 参与人-类型\nshowForm wf_part_type_new {\"part\":{\"type\":\"\"}"), text);
        // On the first step only Next is visible, with Back and OK hidden.
        assertTrue(text.contains("setVisible false [btnprev]\nsetVisible true [btnnext]\nsetVisible false [btnok]"), text);
        // endsWith means nothing may follow the tip, so the wizard does not move on.
        assertTrue(text.endsWith("showTipNotification 请至少选中一种类型。"), text);
    }
}
