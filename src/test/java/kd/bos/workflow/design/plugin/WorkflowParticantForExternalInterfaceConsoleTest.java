/*
 * Opens the participant plugin page with stored data and checks the order of its output: header
 * shown, description field set, then the interface editor shown with its tips and callback and
 * opened.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The participant-by-plugin page shows the stored description and embeds the plugin editor with the calcUserIds tips. */
class WorkflowParticantForExternalInterfaceConsoleTest {

    @Test
    void showsTheDescriptionAndEmbedsTheEditor() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(
            "open wf_participant_plugin showTitle=\"true\" data={\"value\":\"x\",\"description\":\"Old\",\"valueshowtext\":\"Calc_users\"}"));
        // The description field takes valueshowtext, not the description entry, and the
        // newline-joined match pins the three steps to this order.
        assertTrue(text.contains("setVisible true [head]\nsetValue desc Calc_users\nshowForm wf_external_interface"), text);
        assertTrue(text.contains("\"tipsContent\":\"插件必须实现kd.bos.workflow.engine.extitf.WorkflowPlugin类的calcUserIds方法")
            && text.contains("callback=ex_interface_panel\nopen wf_external_interface"), text);
    }
}
