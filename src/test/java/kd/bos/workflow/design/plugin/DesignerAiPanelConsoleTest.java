/*
 * Drives the console from the model list into the designer, then checks the joined output: the
 * designer form must have opened and its wfdesign_chat control must never have been hidden.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** data/'s model opened in the designer from the model list shows the designer's AI chat panel (the launcher enables the AI). */
class DesignerAiPanelConsoleTest {

    @Test
    void designerShowsTheAiChatPanel() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "select 100000960001", "item baredit", "shown"));
        // The test passes only if the designer form was opened and no output line hid the chat
        // control.
        assertTrue(text.contains("open ide_workflowdesigner") && !text.contains("setVisible false [wfdesign_chat]"), text);
    }
}
