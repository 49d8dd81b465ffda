/*
 * Opens the audit node's control tab and switches audit points on. It adds one point through its
 * dialog callback, focuses the new row and renames it through the subject editor, then checks the
 * console lines and the point stored on the node.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

/** The audit points grid of the audit node's control tab: a point from its dialog becomes a row, its display name is edited in place. */
class WorkflowAuditPointNodeControlConsoleTest {

    @Test
    void addedPointBecomesARowAndItsNameIsEdited() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> lines = designer.run(
                "open wf_audittask_nodecontrol itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
                "set auditpointwhenmatch true", "click btn_auditpointsadd",
                "callback btn_auditpointsadd {\"type\":\"textReminder\",\"displayName\":\"Check the amount\",\"instruction\":\"Compare with budget\"}",
                "row auditpoints 0", "click auditpoints_displayname", "callback auditpoints_displayname {\"customSubject\":\"Check the total\"}");
            // Turning on auditpointwhenmatch reveals the fp_auditpoints panel that holds the grid.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [fp_auditpoints]")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_auditpoint ") && l.endsWith("callback=btn_auditpointsadd")), lines.toString());
            // The first added point becomes row 0, and the callback's instruction fills that row's
            // instruction field.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("createNewEntryRow auditpoints 0")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue auditpoints_instruction Compare with budget 0")), lines.toString());
            // The subject editor opens with the row's current name as its value, so it edits
            // rather than replaces blindly.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_billsubject_light") && l.contains("\"value\":\"Check the amount\"")
                && l.endsWith("callback=auditpoints_displayname")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue auditpoints_displayname Check the total 0")), lines.toString());
            String points = JSON.toJSONString(DesignerNode.props(designer, "audit").get("auditpoints"));
            // Renaming changes only the name; the stored point keeps its textReminder type.
            assertTrue(points.contains("\"displayname\":\"Check the total\"") && points.contains("\"type\":\"textReminder\""), points);
        }
    }
}
