/*
 * Checks that a user task's skip condition survives a round trip through the node control tab. The
 * first run opens the tab, clicks the field and answers the rule editor's callback; the second run
 * only reopens the tab on the same designer, so it can only show what the first run stored on the
 * node.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The node control tab: a skip condition set in the rule editor is shown again when the tab is reopened. */
class WorkflowNodeControlSkipConditionConsoleTest {

    private static final String OPEN =
        "open wf_nodecontrol_configure itemId=user stencil_type=UserTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    @Test
    void skipConditionIsShownWhenTheTabIsReopened() throws Exception {
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "user"),
            DesignerConsole.node("user", "UserTask", "Clerk")))) {
            designer.run(OPEN, "click skipcondition", "callback skipcondition {\"showtext\":{\"zh_CN\":\"amount > 100\"},\"expression\":\"amount > 100\"}");
            List<String> lines = designer.run(OPEN);
            // The callback's zh_CN showtext equals its expression here, so either one shown in the
            // field would satisfy this check.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue skipcondition amount > 100")), lines.toString());
        }
    }
}
