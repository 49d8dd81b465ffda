/*
 * Reopens a user task's control tab on the same designer to see that settings made in an earlier
 * panel were stored in the node. The graph adds a user node Clerk, reached from audit by flow f2.
 * One test checks the circulate-when-matched switch and its panel's visibility; the other checks
 * the circulation set through its dialog.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The user task's control tab, reopened, keeps "circulate when matched" switched on with its settings panel shown, and the circulation set. */
class WorkflowNodeControlCirculateReopenConsoleTest {

    private static final String OPEN =
        "open wf_nodecontrol_configure itemId=user stencil_type=UserTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    @Test
    void circulateWhenMatchIsKeptOnReopen() throws Exception {
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "user"),
            DesignerConsole.node("user", "UserTask", "Clerk")))) {
            // The first panel only sets the value. The second run opens a fresh panel, so any
            // value it shows must have come from the node.
            designer.run(OPEN, "set circulatewhenmatch true");
            List<String> lines = designer.run(OPEN);
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue circulatewhenmatch true")), lines.toString());
            // Turning the switch on also shows the circulation settings panel, and this holds on
            // reopen.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [fp_circulatesetting]")), lines.toString());
        }
    }

    @Test
    void circulationIsKeptOnReopen() throws Exception {
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "user"),
            DesignerConsole.node("user", "UserTask", "Clerk")))) {
            // The callback answers the circulation dialog opened by the click. Its showtext zh_CN
            // value is what the field shows.
            designer.run(OPEN, "set circulatewhenmatch true", "click circulate",
                "callback circulate {\"showtext\":{\"zh_CN\":\"Zhang\"},\"participant\":[]}");
            List<String> lines = designer.run(OPEN);
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue circulate Zhang")), lines.toString());
        }
    }
}
