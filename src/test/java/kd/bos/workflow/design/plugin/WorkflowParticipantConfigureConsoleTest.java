/*
 * Drives the audit node's participant panel through a designer console and reads the results back
 * from the designer's graph model. Each test starts a fresh designer, either from the default
 * graph or with one person participant, Zhang, injected into the Manager node. Panel actions
 * change the node's participant group, which participants() turns into JSON for the assertions.
 * Dialogs the panel opens are either driven in the console or answered directly with their
 * callback data.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.component.WorkflowDesigner;

/** The node's participant panel opened beside the designer: add, edit, delete, the condition of a participant and the display info. */
class WorkflowParticipantConfigureConsoleTest {

    private static final String OPEN =
        "open wf_participant_configure itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    /**
     * Injects one person participant, value 3001, by text replacement on the Manager node; if the
     * default graph lacks the text 'name':'Manager', the replace changes nothing.
     */
    private static DesignerConsole withZhang() throws Exception {
        return new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end")).replace("'name':'Manager'",
            "'name':'Manager','participant':{'participant':[{'property':'participant','type':'person','value':'3001','showtext':'Zhang'}]}"));
    }

    private static String participants(DesignerConsole designer) {
        // The console's current view is the panel, and the designer control sits on its parent
        // view.
        WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
        Object group = control.getGraphModel().<java.util.Map<String, Object>>getCellProperties("audit").get("participant");
        // A map group is unwrapped to its participant list, and anything else is serialized as it
        // is; with the last row deleted this gives [].
        return JSON.toJSONString(group instanceof java.util.Map ? ((java.util.Map<?, ?>) group).get("participant") : group);
    }

    /** Added through the wizard: data/'s participant types, the person page, the ticked user shown by name, also on reopen. */
    @Test
    void addedParticipantLandsOnTheNode() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // Adding opens the participant type wizard, whose first row title must be filled with
            // no error logged.
            List<String> lines = designer.run(OPEN, "click buttonap_add", "shown");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue title 人员 0")) && lines.stream().noneMatch(l -> l.contains(" error ")),
                lines.toString());
            // Picks the first participant type, moves to the person page, ticks user 1002 and
            // confirms; the panel then shows the user by name, Team Lead.
            lines = designer.run("in wf_part_type_new row normal_entryentity 0", "click btnnext", "select 1002", "click btnok", "close");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue participant_showvaluepre 人员： 0"))
                && lines.stream().anyMatch(l -> l.endsWith("setValue participant_showvalue Team Lead 0")), lines.toString());
            assertTrue(participants(designer).contains("\"value\":\"1002\""), participants(designer));
            // Reopening on the same designer builds the row from what the node stored.
            lines = designer.run(OPEN);
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue participant_showvalue Team Lead 0")), lines.toString());
        }
    }

    @Test
    void editedParticipantReplacesTheRow() throws Exception {
        try (DesignerConsole designer = withZhang()) {
            // Row 0 is selected first so that the edit button hands that participant to the assist
            // dialog.
            List<String> lines = designer.run(OPEN, "row participant_entryentity 0", "click btn_edit_all");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_participant_assist") && l.endsWith("callback=operation_modify")),
                lines.toString());
            designer.run("callback operation_modify {\"type\":\"person\",\"value\":\"3002\",\"showtext\":\"Li\"}");
            // The callback replaces the selected row, so 3001 must be gone rather than kept beside
            // 3002.
            assertTrue(participants(designer).contains("\"value\":\"3002\"") && !participants(designer).contains("3001"), participants(designer));
        }
    }

    @Test
    void deletedParticipantLeavesTheNode() throws Exception {
        try (DesignerConsole designer = withZhang()) {
            List<String> lines = designer.run(OPEN, "row participant_entryentity 0", "click btn_del_all");
            // With the only row deleted, the add button is shown again.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [buttonap_add]")), lines.toString());
            assertTrue(participants(designer).equals("[]"), participants(designer));
        }
    }

    @Test
    void conditionOfAnIfRowIsKeptWithTheParticipant() throws Exception {
        try (DesignerConsole designer = withZhang()) {
            // Switches to condition mode and sets row 0's logic signal to false, then clicks that
            // row's condition field, which opens the rule editor with type participant.
            List<String> lines = designer.run(OPEN, "set radiogroup_participant condition", "row entryentity_condition 0",
                "set participant_logicsignal false 0", "click participant_condition");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_conditionrule_update") && l.contains("\"type\":\"participant\"")
                && l.endsWith("callback=participant_condition")), lines.toString());
            lines = designer.run("callback participant_condition {\"showtext\":\"Amount > 100\",\"expression\":\"amount > 100\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue participant_condition Amount > 100 0")), lines.toString());
            // The expression, not the display text, is stored on the participant as
            // conditionExpression.
            assertTrue(participants(designer).contains("\"conditionExpression\":\"amount > 100\""), participants(designer));
        }
    }

    @Test
    void displayInfoFromItsDialogIsKept() throws Exception {
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end"))
            .replace("'name':'Manager'", "'name':'Manager','entityNumber':'er_expense'"))) {
            // The dialog gets the entityNumber that was injected into the node for this test.
            List<String> lines = designer.run(OPEN, "click displayinfo");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_participantsetting") && l.contains("\"entityNumber\":\"er_expense\"")
                && l.endsWith("callback=displayinfo")), lines.toString());
            lines = designer.run("callback displayinfo {\"settingValue\":\"name,dept\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue displayinfo name,dept")), lines.toString());
            WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
            java.util.Map<String, Object> audit = control.getGraphModel().getCellProperties("audit");
            // Keeping display info also sets displaySetting to true on the node.
            assertTrue("name,dept".equals(audit.get("displayInfo")) && Boolean.TRUE.equals(audit.get("displaySetting")), String.valueOf(audit));
        }
    }
}
