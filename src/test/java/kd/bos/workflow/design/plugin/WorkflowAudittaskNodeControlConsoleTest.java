/*
 * Drives the audit node's control tab through DesignerConsole, whose run method executes console
 * commands in order and returns the view's output lines. Each test opens the tab with OPEN, turns
 * a feature on so its panel shows, clicks a field to open a dialog, and feeds that dialog's return
 * through a callback command. The test then checks the output lines and also the node's stored
 * properties, which DesignerNode.props reads back from the designer graph. The callback command
 * always uses the same key that the showForm line reports, which is how the returned data is
 * routed to the field.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

/** The audit node's control tab: auto-audit and batch approval conditions come back from the rule editor into the node. */
class WorkflowAudittaskNodeControlConsoleTest {

    /**
     * Every test starts with this command. It passes the node id, stencil type, designer form and
     * model type, and the node id "audit" is the cell that DesignerNode.props reads afterwards.
     */
    private static final String OPEN =
        "open wf_audittask_nodecontrol itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    @Test
    void autoAuditGetsItsDefaultOpinionAndCondition() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // The switch is set first so the auto-audit panel appears. The click then opens the
            // rule editor, and the callback returns a rule whose zh_CN showtext is what the field
            // is expected to display.
            List<String> lines = designer.run(OPEN, "set autoauditwhenmatch true", "click autoauditcondition",
                "callback autoauditcondition {\"showtext\":{\"zh_CN\":\"amount < 10\"}}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [fp_autoaudit]")), lines.toString());
            // Turning auto-audit on also fills the opinion field with its default text, and that
            // text is matched exactly.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue autoopinionwhenmatch 自动审批")), lines.toString());
            // The rule editor receives the property path autoAudit.autoAuditCondition along with
            // the callback key autoauditcondition.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_conditionrule_update") && l.contains("autoAudit.autoAuditCondition")
                && l.endsWith("callback=autoauditcondition")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue autoauditcondition amount < 10")), lines.toString());
            // The serialized autoAudit property must contain the rule text too, so the condition
            // has to reach the node and not only the field.
            assertTrue(JSON.toJSONString(DesignerNode.props(designer, "audit").get("autoAudit")).contains("amount < 10"));
        }
    }

    @Test
    void batchApproveConditionIsKept() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> lines = designer.run(OPEN, "set batchapprove true", "click batchapprovecond",
                "callback batchapprovecond {\"showtext\":{\"zh_CN\":\"amount < 50\"}}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [fp_batchapprove]")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_conditionrule_update") && l.contains("batchApprove.batchApproveCond")
                && l.endsWith("callback=batchapprovecond")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue batchapprovecond amount < 50")), lines.toString());
            // The condition is stored one level deeper here, under batchApprove.batchApproveCond,
            // which is why the value is cast to Map before reading the inner key.
            assertTrue(JSON.toJSONString(((Map<?, ?>) DesignerNode.props(designer, "audit").get("batchApprove")).get("batchApproveCond")).contains("amount < 50"));
        }
    }

    @Test
    void extendButtonTakesAnOperationNotUsedYet() throws Exception {
        // The replace edits the single-quoted graph text before the console reads it. It gives the
        // Manager node a bill entity and two extend-button rows: eb1 already uses the audit
        // operation and eb2 is empty.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end"))
            .replace("'name':'Manager'", "'name':'Manager','entityId':'er_expense','extendbtnswhenmatch':true,'extendBtns':[{'id':'eb1',"
                + "'btnName':'Audit','btnNumber':'audit','operationName':'Audit','operationNumber':'audit','displaytype':'all'},{'id':'eb2'}]"))) {
            // Row 1 (eb2) is selected. The audit operation is picked first and then print, so the
            // same row meets a duplicate pick and then a valid one.
            List<String> lines = designer.run(OPEN, "row extendbtns 1", "click extendbtns_operationname",
                "callback extendbtns_operationname {\"number\":\"audit\",\"name\":\"Audit\"}",
                "click extendbtns_operationname", "callback extendbtns_operationname {\"number\":\"print\",\"name\":\"Print\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [fp_extendbtns]")), lines.toString());
            // The operation picker is opened with the node's entityId, er_expense, and returns its
            // choice through the extendbtns_operationname key.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_formoperation") && l.contains("\"entityId\":\"er_expense\"")
                && l.endsWith("callback=extendbtns_operationname")), lines.toString());
            // Picking audit for row 1 is refused because row eb1 already holds that operation.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 该操作已经存在，请重新选择。")), lines.toString());
            // The accepted print pick writes its operation name into row 1's button name.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue extendbtns_btnname Print 1")), lines.toString());
            String buttons = JSON.toJSONString(DesignerNode.props(designer, "audit").get("extendbtns"));
            // After both picks the stored list holds the new print operation, while eb1 still
            // keeps its audit button number.
            assertTrue(buttons.contains("\"operationNumber\":\"print\"") && buttons.contains("\"btnNumber\":\"audit\""), buttons);
        }
    }
}
