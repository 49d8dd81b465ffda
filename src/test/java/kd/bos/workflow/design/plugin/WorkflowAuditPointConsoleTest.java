/*
 * Drives the audit point dialog opened from the control tab's add button. The test chooses
 * automatic checks, fills the rule from the condition editor and the name from the subject editor,
 * confirms, and checks what reaches the grid.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** One audit point's dialog: an automatic check shows its rule fields, takes its rule and name and hands them to the grid. */
class WorkflowAuditPointConsoleTest {

    @Test
    void automaticCheckIsFilledAndReturnedToTheGrid() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // shown fires the dialog's shown event after add. The final close returns to the
            // control tab, whose grid then receives the point.
            List<String> lines = designer.run(
                "open wf_audittask_nodecontrol itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
                "click btn_auditpointsadd", "shown", "set auditpoints_type automaticchecks", "click sv_auditpoints_bizrule",
                "callback sv_auditpoints_bizrule {\"showtext\":{\"zh_CN\":\"amount < budget\"}}", "click auditpoints_displayname",
                "callback auditpoints_displayname {\"customSubject\":\"Within budget\"}", "click btnok", "close");
            // Choosing automaticchecks must make exactly these six fields visible, in this order.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith(
                "setVisible true [auditpoints_type,auditpoints_displayname,sv_auditpoints_bizrule,auditpoints_errormessage,auditpoints_instruction,"
                    + "auditpoints_immediately]")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_conditionrule_update") && l.endsWith("callback=sv_auditpoints_bizrule")),
                lines.toString());
            // The zh_CN show text of the rule becomes sv_bizRule, and the customSubject from the
            // subject editor becomes displayName.
            assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("\"displayName\":\"Within budget\"")
                && l.contains("\"sv_bizRule\":\"amount < budget\"") && l.contains("\"type\":\"automaticchecks\"")), lines.toString());
            // The returned point is written into row 0 of the grid on the wf_audittask_nodecontrol
            // page, not into the dialog.
            assertTrue(lines.stream().anyMatch(l -> l.contains("wf_audittask_nodecontrol") && l.endsWith("setValue auditpoints_displayname Within budget 0")),
                lines.toString());
        }
    }
}
