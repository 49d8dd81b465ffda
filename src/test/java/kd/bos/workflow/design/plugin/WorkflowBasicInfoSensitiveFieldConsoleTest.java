/*
 * Checks that sensitive fields picked for the audit node are shown again when its basic info tab
 * is reopened. The picker dialog is opened with the node's entityNumber, returns its data under
 * the configfieldcallback key, and a fresh open of the tab then shows the returned zh_CN showtext.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The audit node's basic info tab: sensitive fields picked in their dialog are shown again when the tab is reopened. */
class WorkflowBasicInfoSensitiveFieldConsoleTest {

    private static final String OPEN =
        "open wf_audittask_basicinfo itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    @Test
    void sensitiveFieldsFromTheDialogAreShownOnReopen() throws Exception {
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end"))
            .replace("'name':'Manager'", "'name':'Manager','entityId':'er_expense','entityNumber':'er_expense'"))) {
            List<String> lines = designer.run(OPEN, "click sensitivefield");
            // The callback key is configfieldcallback, not the field name, so the callback command
            // below must use that key.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_sensitiveconfigfield {\"entityNumber\":\"er_expense\"}")
                && l.endsWith("callback=configfieldcallback")), lines.toString());
            designer.run("callback configfieldcallback {\"showtext\":{\"zh_CN\":\"Amount\"},\"fields\":\"amount\"}");
            lines = designer.run(OPEN);
            // The field value must be the last line of the reopened tab's output, after everything
            // else the open sets up.
            assertTrue(lines.get(lines.size() - 1).endsWith("setValue sensitivefield Amount"), lines.toString());
        }
    }
}
