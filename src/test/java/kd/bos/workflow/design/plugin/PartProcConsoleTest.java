/*
 * Runs the process-participant page twice under one parent page. The first opening chooses a
 * process variable; the second reopens the page and chooses the handled-person option.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/**
 * The process-participant page starts on the initiator; a process variable needs the wizard's next step, and opened
 * again the variable stays chosen; a handled-person choice fills the reference and ends the wizard with OK.
 */
class PartProcConsoleTest {

    @Test
    void followsTheChosenProcessDataType() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_designer_parent_page", "open wf_participantproc",
            "set btn_group_proc attri_process_var", "close", "open wf_participantproc", "set btn_group_proc attri_process_approvaled"));
        // On the first opening the reference person defaults to _bizApplier_.
        assertTrue(text.contains("setValue ref_person _bizApplier_"), text);
        String reopened = text.substring(text.lastIndexOf("open wf_participantproc"));
        // A process variable shows Next and hides OK, since it needs a further wizard step.
        assertTrue(reopened.contains("setValue btn_group_proc attri_process_var\nsetVisible true [btnnext]\nsetVisible false [btnok]"), text);
        // Handled person flips the buttons back and fills the display, value and real reference
        // fields.
        assertTrue(text.endsWith("setVisible false [btnnext]\nsetVisible true [btnok]\nsetValue ref_person_display 已执行任务人员\n"
            + "setValue ref_person handledPerson\nsetValue ref_person_real handledPerson"), text);
    }
}
