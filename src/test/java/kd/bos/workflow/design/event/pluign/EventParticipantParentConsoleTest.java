/*
 * A single open command with ispreset "false" and type custom must end the output with two hide
 * calls.
 */
package kd.bos.workflow.design.event.pluign;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The participant dialog opened from the platform's automatic message page (not preset) hides its OK button. */
class EventParticipantParentConsoleTest {

    @Test
    void hidesOkUnderANonPresetAutoMessage() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open evt_participantplugin parentFormId=evt_automsg ispreset=\"false\" type=custom"));
        // endsWith pins both content and order: fromentity is hidden first, btnok second, and
        // nothing is printed after them.
        assertTrue(text.endsWith("setVisible false [fromentity]\nsetVisible false [btnok]"), text);
    }
}
