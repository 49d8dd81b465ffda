/*
 * Builds a designer graph with flow f2 from audit to a user task Clerk on er_expense, and opens
 * that task's property panel. Switching to the node-control tab must load its page with the
 * callback key task_nodecontrol_panel. Clicking the participant operation must open the
 * form-operation picker. The picked operation is shown by name and stored by number in the node's
 * decisionOptions.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.component.WorkflowDesigner;

/** The user task's panel loads a tab's page in its container and writes the operation picked for the node. */
class WorkflowUsertaskPropConfConsoleTest {

    @Test
    void tabLoadsItsPageAndPickedOperationLandsInTheNode() throws Exception {
        // The user node gets entityId er_expense, the entity whose operations the picker is
        // expected to offer.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "user"),
            DesignerConsole.node("user", "UserTask", "Clerk").replace("'name':'Clerk'", "'name':'Clerk','entityId':'er_expense'")))) {
            List<String> lines = designer.run(
                "open wf_usertask_propconf itemId=user stencil_type=UserTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
                "tab tabap tab_nodecontrol", "click participant_operation");
            // The tab's page is shown with task_nodecontrol_panel as its callback key.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_nodecontrol_configure") && l.endsWith("callback=task_nodecontrol_panel")),
                lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_formoperation") && l.endsWith("callback=operation")), lines.toString());

            // The picker returns a list of number and name pairs; the name is shown in the field.
            lines = designer.run("callback operation [{\"number\":\"submit\",\"name\":\"Submit\"}]");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue participant_operation Submit")), lines.toString());
            WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
            // decisionOptions is read from the user cell in the designer graph, so the check
            // covers what was written into the node.
            String decisions = JSON.toJSONString(control.getGraphModel().<java.util.Map<String, Object>>getCellProperties("user").get("decisionOptions"));
            assertTrue(decisions.contains("\"number\":\"submit\""), decisions);
        }
    }
}
