/*
 * Opens the advanced application scheme panel for the audit node, in a graph whose audit node is
 * given entityNumber er_expense. It checks the scheme list that the panel opens and the schemes
 * stored back on the node. The list's show parameter is taken from the console's shown forms
 * rather than from console lines, so its form id and filter can be inspected directly.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.workflow.component.WorkflowDesigner;

/** The node's advanced application scheme panel: the schemes of the node's entity ticked in the scheme list are kept on the node. */
class WorkflowAdvAppSchemeConsoleTest {

    @Test
    void tickedSchemesAreKeptOnTheNode() throws Exception {
        // The replace adds entityNumber to the node named Manager; the list filter must contain
        // that entity.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end"))
            .replace("'name':'Manager'", "'name':'Manager','entityNumber':'er_expense'"))) {
            List<String> lines = designer.run("open wf_advappscheme itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner"
                + " model_type=WorkflowModel", "set advappschemewhenmatch true", "click advappscheme_bas");
            // Turning the match switch on reveals the scheme panel fp_advappscheme.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [fp_advappscheme]")), lines.toString());
            List<FormShowParameter> shown = designer.launcher.getConsole().current().getShownForms();
            // The last shown form is the scheme list opened by the click, and a ListShowParameter
            // is needed to reach its filter.
            ListShowParameter list = (ListShowParameter) shown.get(shown.size() - 1);
            assertEquals("idi_schema", list.getBillFormId());
            assertTrue(list.getListFilterParameter().getQFilters().toString().contains("er_expense"), list.getListFilterParameter().getQFilters().toString());

            // shown fires the list's shown event, select picks the row with id 9001, and close
            // hands the choice back to the panel.
            designer.run("shown", "select 9001", "close");
            WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
            String schemes = JSON.toJSONString(control.getGraphModel().<java.util.Map<String, Object>>getCellProperties("audit").get("advAppSchemes"));
            // The scheme id is stored as the number 9001, not as a quoted string.
            assertTrue(schemes.contains("\"schemeId\":9001"), schemes);
        }
    }
}
