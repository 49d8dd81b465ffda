/*
 * Sets a close condition on a business flow's process control tab, then reopens the tab on the
 * same designer to check that the field shows it.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The business flow's process control tab: a close condition set in the rule editor is shown again when the tab is reopened. */
class WorkflowProcessControlCloseConditionConsoleTest {

    private static final String OPEN =
        "open wf_process_control itemId=node_1 stencil_type=BPMNDiagram designer_formId=ide_workflowdesigner model_type=BizFlowModel";

    @Test
    void closeConditionIsShownWhenTheTabIsReopened() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // showtext is a localized map; the reopened field shows its zh_CN text, Done, not the
            // expression.
            designer.run(OPEN, "click closecondition", "callback closecondition {\"showtext\":{\"zh_CN\":\"Done\"},\"expression\":\"status = 'C'\"}");
            List<String> lines = designer.run(OPEN);
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue closecondition Done")), lines.toString());
        }
    }
}
