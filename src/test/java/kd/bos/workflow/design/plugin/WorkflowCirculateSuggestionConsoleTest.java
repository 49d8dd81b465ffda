/*
 * Opens the circulate dialog with no properties and edits the suggestion in wf_billsubject_light.
 * It checks that the field shows the returned customSubject and that OK returns that same text as
 * suggestion.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The circulate dialog's suggestion comes from the subject editor and goes back with the circulation settings. */
class WorkflowCirculateSuggestionConsoleTest {

    @Test
    void suggestionFromTheEditorIsReturned() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // The callback returns only customSubject. The dialog shows it in the field and hands
            // it back as the suggestion.
            List<String> lines = designer.run("open wf_circulatesetting itemId=audit designer_formId=ide_workflowdesigner model_type=WorkflowModel",
                "click circulatesuggestion", "callback circulatesuggestion {\"customSubject\":\"Please read\"}", "click btnok");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_billsubject_light") && l.endsWith("callback=circulatesuggestion")),
                lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue circulatesuggestion Please read")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("\"suggestion\":\"Please read\"")), lines.toString());
        }
    }
}
