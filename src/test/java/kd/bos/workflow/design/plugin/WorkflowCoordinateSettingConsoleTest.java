/*
 * Drives wf_coordinatesetting in one script. It opens the dialog with the stored suggestion
 * Please_check and no participants, adds a participant, opens the suggestion editor, returns new
 * text from it and clicks OK.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The auto-coordinate dialog of a node: it starts from the stored suggestion, a participant from the assistant becomes a
 * row, the suggestion is rewritten in its editor and OK hands both back.
 */
class WorkflowCoordinateSettingConsoleTest {

    @Test
    void participantAndEditedSuggestionAreReturned() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> lines = designer.run("open wf_coordinatesetting itemId=audit designer_formId=ide_workflowdesigner model_type=WorkflowModel"
                + " properties={\"autoCoordinateModel\":{\"autoCoordinate\":{\"suggestion\":\"Please_check\",\"participant\":[]}}}",
                "click btn_add_all", "callback operation_add {\"type\":\"person\",\"value\":\"3001\",\"showtext\":\"Zhang\"}",
                "click circulatesuggestion", "callback circulatesuggestion {\"customSubject\":\"Look at page 2\"}", "click btnok");
            // The trigger field is hidden in this dialog, while the circulate dialog offers it.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible false [trigger]")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue participant_showvaluepre 人员： 0")), lines.toString());
            // The editor wf_autocoordinatemsg receives the current suggestion as value, so editing
            // starts from the stored text.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_autocoordinatemsg") && l.contains("\"value\":\"Please_check\"")
                && l.endsWith("callback=circulatesuggestion")), lines.toString());
            // OK returns the edited suggestion in place of Please_check, together with the added
            // participant.
            assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("\"suggestion\":\"Look at page 2\"")
                && l.contains("\"value\":\"3001\"")), lines.toString());
        }
    }
}
