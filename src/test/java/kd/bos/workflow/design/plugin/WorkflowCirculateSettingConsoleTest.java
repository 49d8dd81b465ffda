/*
 * Drives the circulate dialog wf_circulatesetting, passing the node's current properties as JSON
 * in the open command. The first test starts from a stored suggestion, adds a participant through
 * the assistant, and checks that OK returns the participant, the suggestion and the trigger. The
 * second test opens the dialog with empty properties.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The circulate dialog of a node (the participant panel's grid): a participant picked in the assistant
 * becomes a row, and OK hands the participants back with the suggestion and trigger.
 */
class WorkflowCirculateSettingConsoleTest {

    @Test
    void addsAParticipantAndReturnsIt() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // properties carries the suggestion "FYI" under circulateModel.circulate. It is never
            // edited, so the returned data must still hold it.
            List<String> lines = designer.run("open wf_circulatesetting itemId=audit designer_formId=ide_workflowdesigner model_type=WorkflowModel"
                + " properties={\"circulateModel\":{\"circulate\":{\"suggestion\":\"FYI\"}}}", "click btn_add_all");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_participant_assist") && l.endsWith("callback=operation_add")),
                lines.toString());
            // No output line may contain " error " while the dialog opens and the assistant is
            // shown.
            assertTrue(lines.stream().noneMatch(l -> l.contains(" error ")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setComboItems trigger [\"start:进入节点时\",\"end:离开节点时\"]")), lines.toString());

            lines = designer.run("callback operation_add {\"type\":\"person\",\"value\":\"3001\",\"showtext\":\"Zhang\"}", "click btnok");
            // The participant added to row 0 gets the person-type prefix text.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue participant_showvaluepre 人员： 0")), lines.toString());
            // The trigger is never set, so the returned "start" is the value the dialog chose on
            // its own.
            assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("\"value\":\"3001\"")
                && l.contains("\"suggestion\":\"FYI\"") && l.contains("\"trigger\":\"start\"")), lines.toString());
        }
    }

    @Test
    void aNodeWithoutCirculationOffersTheSendingTimes() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> lines = designer.run("open wf_circulatesetting itemId=audit designer_formId=ide_workflowdesigner model_type=WorkflowModel"
                + " properties={}");
            // With empty properties the participant grid is hidden, but both sending times are
            // still offered.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible false [participant_entryentity]")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setComboItems trigger [\"start:进入节点时\",\"end:离开节点时\"]")), lines.toString());
        }
    }
}
