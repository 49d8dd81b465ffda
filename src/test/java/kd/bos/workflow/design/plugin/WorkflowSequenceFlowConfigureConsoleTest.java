/*
 * Drives the sequence-flow property page next to a workflow designer held by DesignerConsole. Each
 * test opens the page for one flow, clicks a field, and answers the dialog it shows with a console
 * callback. It then checks both the page output and the flow's cell properties in the designer
 * graph. The cell is read back through the designer control of the page's parent view, so what the
 * page wrote into the graph is checked, not only what it displayed. A default flow is checked to
 * lose its condition and take a fixed name.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.workflow.component.WorkflowDesigner;

/** The sequence flow's property page opened beside the designer: condition, expression, target-bill plugin and default flow. */
class WorkflowSequenceFlowConfigureConsoleTest {

    /**
     * itemId selects the flow cell to edit. designer_formId and model_type tie the page to the
     * workflow designer that DesignerConsole has open as its parent.
     */
    private static String open(String flow) {
        return "open wf_sequenceflow_configure itemId=" + flow
            + " stencil_type=SequenceFlow designer_formId=ide_workflowdesigner model_type=WorkflowModel";
    }

    /**
     * This works only while the property page is the console's current view, because the designer
     * is found through that page's parent view.
     */
    private static Map<String, Object> cell(DesignerConsole designer, String id) {
        WorkflowDesigner control = (WorkflowDesigner) designer.launcher.getConsole().current().getParentView().getControl("workflowdesigner");
        return control.getGraphModel().getCellProperties(id);
    }

    @Test
    void conditionFromTheRuleEditorNamesTheFlow() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // The rule editor must be shown with the sequenceFlow context and callback key
            // condition. The later "callback condition" command is routed through that key.
            List<String> lines = designer.run(open("f2"), "click conditionalrule");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_conditionrule_update") && l.contains("\"type\":\"sequenceFlow\"")
                && l.endsWith("callback=condition")), lines.toString());
            // The rule editor's showtext becomes the flow's name, and the whole rule object,
            // expression included, is stored on the cell under conditionalrule.
            lines = designer.run("callback condition {\"showtext\":\"Amount > 100\",\"expression\":\"amount > 100\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue name Amount > 100")), lines.toString());
            assertEquals("Amount > 100", cell(designer, "f2").get("name"));
            assertTrue(JSON.toJSONString(cell(designer, "f2").get("conditionalrule")).contains("\"expression\":\"amount > 100\""));
        }
    }

    @Test
    void expressionFromTheExpressionPageIsShown() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            List<String> lines = designer.run(open("f2"), "click expression");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_valueexpression") && l.contains("\"ruleType\":\"sequenceFlow\"")
                && l.endsWith("callback=openExpression")), lines.toString());
            // The expression page's result is written both to the expression field and to the
            // cell's expression property.
            lines = designer.run("callback openExpression {\"expression\":\"bill.amount\"}");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue expression bill.amount")), lines.toString());
            assertEquals("bill.amount", cell(designer, "f2").get("expression"));
        }
    }

    @Test
    void targetBillPluginOfTheTargetEntityIsKept() throws Exception {
        // Adds flow f2 from audit to end, and gives the node named Manager entityId er_expense.
        // The plugin dialog for f1 is expected to carry that entity id.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end"))
            .replace("'name':'Manager'", "'name':'Manager','entityId':'er_expense'"))) {
            List<String> lines = designer.run(open("f1"), "click plugin");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_external_interface") && l.contains("\"entityId\":\"er_expense\"")
                && l.endsWith("callback=externalInterface")), lines.toString());
            // The callback payload is a JSON string whose text is itself JSON, hence the double
            // escaping. The page must parse the inner object to read value kd.my.TargetBills.
            lines = designer.run("callback externalInterface \"{\\\"value\\\":\\\"kd.my.TargetBills\\\",\\\"type\\\":\\\"class\\\"}\"");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue plugin kd.my.TargetBills")), lines.toString());
            assertTrue(String.valueOf(cell(designer, "f1").get("plugin")).contains("kd.my.TargetBills"), String.valueOf(cell(designer, "f1")));
        }
    }

    @Test
    void defaultFlowDropsTheConditionAndIsNamedOther() throws Exception {
        // Flow f2 starts with a stored condition ("Big", amount > 9), so the test can see the
        // default-flow flag remove it.
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(
            "{'resourceId':'f2','stencil':{'id':'SequenceFlow'},'properties':{'number':'f2','conditionalrule':{'showtext':'Big','expression':'amount > 9'}},"
                + "'source':{'resourceId':'audit'},'target':{'resourceId':'end'},'outgoing':[]}"))) {
            // Setting defaultflow first disables conditionalrule, so the click that follows must
            // not open the rule editor.
            List<String> lines = designer.run(open("f2"), "set defaultflow true", "click conditionalrule");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setEnable false [conditionalrule]")), lines.toString());
            assertTrue(lines.stream().noneMatch(l -> l.contains("showForm wf_conditionrule_update")), lines.toString());
            assertFalse(cell(designer, "f2").containsKey("conditionalrule"), String.valueOf(cell(designer, "f2")));
            // The name compared is the fixed text the page gives a default flow, which replaces
            // any condition-derived name.
            assertEquals("其他", cell(designer, "f2").get("name"));
        }
    }
}
