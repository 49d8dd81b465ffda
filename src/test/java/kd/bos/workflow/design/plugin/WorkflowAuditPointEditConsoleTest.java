/*
 * Both tests first run ADDED to put one text-reminder point into the audit points grid and focus
 * row 0. They then change that point through either the edit dialog or the condition editor, and
 * check both the grid row and the node's stored auditpoints, read through DesignerNode.props.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

/** The audit points grid: the focused point is edited in its dialog, and its rule comes from the condition editor. */
class WorkflowAuditPointEditConsoleTest {

    /**
     * The add callback supplies the point without filling the dialog. The final row command
     * focuses the new row, which the edit button and the rule field act on.
     */
    private static final String[] ADDED = {
        "open wf_audittask_nodecontrol itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
        "set auditpointwhenmatch true", "click btn_auditpointsadd",
        "callback btn_auditpointsadd {\"type\":\"textReminder\",\"displayName\":\"Check the amount\"}", "row auditpoints 0"};

    @Test
    void focusedPointIsEditedInItsDialog() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            designer.run(ADDED);
            List<String> lines = designer.run("click btn_auditpointsupd",
                "callback btn_auditpointsupd {\"type\":\"automaticchecks\",\"displayName\":\"Check the total\"}");
            // The edit dialog opens with the focused point's current values, so its parameters
            // still carry the old name.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_auditpoint ") && l.contains("Check the amount")
                && l.endsWith("callback=btn_auditpointsupd")), lines.toString());
            // The dialog's answer is written back into row 0.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue auditpoints_displayname Check the total 0")), lines.toString());
            String points = JSON.toJSONString(DesignerNode.props(designer, "audit").get("auditpoints"));
            // The stored point is replaced in place: the new name is present under the lower-case
            // key displayname, and the old name is gone.
            assertTrue(points.contains("\"displayname\":\"Check the total\"") && !points.contains("Check the amount"), points);
        }
    }

    @Test
    void ruleFromTheConditionEditorIsKeptOnThePoint() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            designer.run(ADDED);
            List<String> lines = designer.run("click sv_auditpoints_rule",
                "callback sv_auditpoints_rule {\"expression\":\"amount > 100\",\"showtext\":{\"zh_CN\":\"amount > 100\"}}");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_conditionrule_update") && l.endsWith("callback=sv_auditpoints_rule")),
                lines.toString());
            // The rule field of row 0 shows the condition's show text.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue sv_auditpoints_rule amount > 100 0")), lines.toString());
            String points = JSON.toJSONString(DesignerNode.props(designer, "audit").get("auditpoints"));
            // The stored point must contain the same rule text.
            assertTrue(points.contains("amount > 100"), points);
        }
    }
}
