/*
 * Opens a stored model in the workflow designer and loads it. It then opens the audit node's basic
 * info and its bill page setting, unhides button row 0 and submits. The returned display entry
 * must carry bar_submit as both its name and its number, matching the btnname shown in row 0.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The bill page setting of data/'s audit node lists the bill's button by its key and returns it when shown. */
class BillPageAttributeConfigButtonConsoleTest {

    @Test
    void buttonIsListedAndReturnedByItsKey() throws Exception {
        List<String> lines = ConsoleRun.run("open wf_model", "select 100000960001", "item baredit", "shown",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}",
            "open wf_audittask_basicinfo itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
            "click pageattrconfig", "shown", "set btnhide false 0", "click btn_submit");
        assertTrue(ConsoleRun.has(lines, "setValue btnname bar_submit 0")
            && ConsoleRun.has(lines, "\"display\":{\"fieldname\":\"bar_submit\",\"fieldnumber\":\"bar_submit\"}"), lines.toString());
    }
}
