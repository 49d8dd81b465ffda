/*
 * Opens the audit node's property page and clicks the decision field. It answers the decision
 * dialog with two options and an automatic decision, then checks the field text and the node's
 * decisionOptions.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

/** The audit node's decisions: the panel opens the decision dialog and its answer becomes the node's decision options. */
class WorkflowAudittaskDecisionConsoleTest {

    @Test
    void decisionsFromTheDialogAreKeptInTheNode() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // The click is on participant_operation, but the dialog is opened with callback id
            // decision, so the callback command uses that id.
            List<String> lines = designer.run(
                "open wf_audittask_propconf itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
                "click participant_operation",
                "callback decision {\"decisionOptions\":[{\"number\":\"Consent\",\"name\":\"Agree\"},{\"number\":\"Hold\",\"name\":\"Hold\"}],"
                    + "\"autoDecisionWhenMatch\":\"Consent\"}");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_decisionitempage") && l.endsWith("callback=decision")), lines.toString());
            // The field lists the option names in braces, separated by commas.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue participant_operation {Agree,Hold}")), lines.toString());
            String decisions = JSON.toJSONString(DesignerNode.props(designer, "audit").get("decisionOptions"));
            // The stored options keep each option's number, here including Hold.
            assertTrue(decisions.contains("\"number\":\"Hold\""), decisions);
        }
    }
}
