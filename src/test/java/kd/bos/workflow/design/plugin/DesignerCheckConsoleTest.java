/*
 * Builds a graph with an extra AuditTask lost that has only an outgoing flow to end. The check
 * button must be refused without its permission item. Once the item is granted, the validator's
 * findings go to the designer naming lost and not audit.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Checking in the designer needs the check permission and sends the validator's findings to the diagram. */
class DesignerCheckConsoleTest {

    @Test
    void checkMarksTheNodeWithoutIncomingFlow() throws Exception {
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end"),
            DesignerConsole.node("lost", "AuditTask", "Finance"), DesignerConsole.flow("f3", "lost", "end")))) {
            List<String> refused = designer.run("click checkbtn");
            assertTrue(refused.stream().anyMatch(l -> l.contains("showTipNotification 您没有流程的“校验”权限")), refused.toString());

            DesignerConsole.grant("47150e89000000ac");
            List<String> checked = designer.run("item item_checkbtn");
            // The trailing F marks a failing result, in contrast to the S sent with an empty
            // findings list in the simulated-test case.
            assertTrue(checked.stream().anyMatch(l -> l.contains("invokeControlMethod workflowdesigner validate") && l.contains("\"lost\"")
                && l.contains("节点没有进入线") && l.endsWith(",F]") && !l.contains("\"audit\"")), checked.toString());
        }
    }
}
