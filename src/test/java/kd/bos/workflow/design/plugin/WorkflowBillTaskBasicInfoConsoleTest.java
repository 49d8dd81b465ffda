/*
 * Checks two things on the bill task node. Selecting the node in the designer opens its property
 * panel with its title. On its basic info tab, the source bill picked through wf_bill_list becomes
 * the entity that the task subject dialog is built from, in place of the node's own er_expense.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The bill task's panel opens; its basic info: only PC handling, and the picked source bill is the one whose fields the task subject offers. */
class WorkflowBillTaskBasicInfoConsoleTest {

    @Test
    void selectingTheNodeOpensItsPanel() throws Exception {
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.node("bill", "BillTask", "Convert")))) {
            // invoke fires the designer's change event for the bill cell. The output lines are
            // joined into one string so both expectations can be searched in it.
            String text = String.join("\n", designer.run("invoke workflowdesigner change ide_workflowdesigner BillTask bill {}"));
            assertTrue(text.contains("showForm wf_billtask_propconf {\"itemId\":\"bill\"") && text.contains("setText title 单据任务设置"), text);
        }
    }

    @Test
    void pickedSourceBillFeedsTheSubjectDialog() throws Exception {
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "bill"),
            DesignerConsole.node("bill", "BillTask", "Convert").replace("'name':'Convert'", "'name':'Convert','entityId':'er_expense'")))) {
            // The click targets sourcebill, but the callback key is sourceBill with a capital B,
            // matching the key in the showForm line.
            List<String> lines = designer.run(
                "open wf_billtask_basicinfo itemId=bill stencil_type=BillTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
                "click sourcebill", "callback sourceBill {\"id\":\"er_trip\",\"name\":\"Trip\",\"number\":\"er_trip\"}", "click billsubject");
            // Opening the tab sets endType to pc, the only handling the tab offers.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue endType pc")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_bill_list") && l.endsWith("callback=sourceBill")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue sourceBill Trip")), lines.toString());
            // The subject dialog receives er_trip, the picked source bill, instead of the node's
            // er_expense, and needSourceElement is true.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_tasksubject") && l.contains("\"entityNumber\":\"er_trip\"")
                && l.contains("\"needSourceElement\":true")), lines.toString());
            // The pick is stored on the node as sourceEntityNumber.
            assertEquals("er_trip", DesignerNode.props(designer, "bill").get("sourceEntityNumber"));
        }
    }
}
