/*
 * Opens the audit node's property panel next to the designer and checks two effects. The
 * participant_operation field shows the default decision names, and the designer's graph model
 * holds decisionOptions with both Consent and Reject for the node.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.component.WorkflowDesigner;

/** The audit node's property panel, opened beside the designer, seeds the default decisions into the node and shows them. */
class WorkflowAudittaskPanelConsoleTest {

    @Test
    void panelSeedsTheDefaultDecisions() throws Exception {
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end"))
            .replace("'name':'Manager'", "'name':'Manager','entityId':'er_expense','formKey':'er_expense','mobilFormKey':'er_expense_mob'"))) {
            List<String> lines = designer.run(
                "open wf_audittask_propconf itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue participant_operation {同意,驳回至已选节点}")), lines.toString());
            // No error notification may appear while the panel sets up the decisions.
            assertTrue(lines.stream().noneMatch(l -> l.contains("showErrorNotification")), lines.toString());
            // The panel's parent view is the designer, so the node's properties are read from that
            // view's workflowdesigner control and its graph model.
            WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
            String decisions = JSON.toJSONString(control.getGraphModel().<java.util.Map<String, Object>>getCellProperties("audit").get("decisionOptions"));
            assertTrue(decisions.contains("\"number\":\"Consent\"") && decisions.contains("\"number\":\"Reject\""), decisions);
        }
    }
}
