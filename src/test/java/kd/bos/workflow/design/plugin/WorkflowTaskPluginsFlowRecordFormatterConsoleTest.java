/*
 * Opens the audit task's plugin panel beside a DesignerConsole designer, picks a flow record
 * formatter through the external-interface callback, then reopens the panel. Clicking the
 * formatter field again must open the picker with the formatter picked before.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The node's plugin tab: the flow record formatter picked before is the one its picker opens on. */
class WorkflowTaskPluginsFlowRecordFormatterConsoleTest {

    private static final String OPEN =
        "open wf_task_plugins itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    @Test
    void pickerOpensOnThePickedFormatter() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // The first open stores kd.my.Fmt through the externalInterface callback. The second
            // open must read it back from the node, not from the closed page.
            designer.run(OPEN, "click flowrecordformatter", "callback externalInterface \"{\\\"type\\\":\\\"class\\\",\\\"value\\\":\\\"kd.my.Fmt\\\"}\"");
            List<String> lines = designer.run(OPEN, "click flowrecordformatter");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_external_interface") && l.contains("kd.my.Fmt")
                && l.endsWith("callback=externalInterface")), lines.toString());
        }
    }
}
