/*
 * Starts the designer with an audit node that already holds a next-person setting with the assign
 * scene. It opens the panel and checks that toggling the match switch shows the next-node field,
 * and that this field opens the node picker. It also checks that the picked nodes land in the
 * node's properties.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.component.WorkflowDesigner;

/** The node's "assign the next approver" panel: the stored assign scene shows the next-node picker, whose nodes are kept in the setting. */
class WorkflowAllowNextPersonConsoleTest {

    @Test
    void assignSceneKeepsThePickedNextNodes() throws Exception {
        // The replace adds the stored setting to the node named Manager: the match switch is on,
        // the scene is assign and the assign way is allow.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end")).replace("'name':'Manager'",
            "'name':'Manager','allowNextPersonSettingModel':{'allowNextPersonWhenMatch':true,"
                + "'allowNextPersonSetting':{'allowNextPersonScene':'assign','allowNextPersonWayAssign':'allow'}}"))) {
            // Switching off and then on makes the panel lay out the stored scene again, and the
            // last line of that must reveal scenenextnodeassignvalue.
            List<String> lines = designer.run("open wf_allownextperson itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner"
                + " model_type=WorkflowModel", "set allownextpersonwhenmatch false", "set allownextpersonwhenmatch true");
            assertTrue(lines.get(lines.size() - 1).endsWith("setVisible true [scenenextnodeassignvalue]"), lines.toString());

            lines = designer.run("click scenenextnodeassignvalue");
            // The node picker receives the current node's itemId so that it can offer the nodes
            // that follow audit.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_assignnodes") && l.contains("\"itemId\":\"audit\"")
                && l.endsWith("callback=sceneNextNodeAssignValue")), lines.toString());
            // The callback uses the camel-case id sceneNextNodeAssignValue that the picker was
            // opened with, not the lower-case field key.
            lines = designer.run("callback sceneNextNodeAssignValue {\"end\":\"End\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue scenenextnodeassignvalue End")), lines.toString());
            WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
            String node = JSON.toJSONString(control.getGraphModel().getCellProperties("audit"));
            // The picked map is stored as a JSON string, hence the escaped quotes, while the field
            // shows only the node names, here End.
            assertTrue(node.contains("\"sceneNextNodeAssignValue\":\"{\\\"end\\\":\\\"End\\\"}\""), node);
        }
    }
}
