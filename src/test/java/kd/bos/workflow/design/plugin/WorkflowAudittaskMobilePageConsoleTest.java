/*
 * Runs the model list through ConsoleRun: it selects model 100000960001, edits it and loads it
 * into the designer. It then opens basic info for the audit node and that node's mobile page
 * setting.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** On data/'s model the audit node's basic info offers the bill's mobile form, and its mobile page setting lists that form's fields. */
class WorkflowAudittaskMobilePageConsoleTest {

    @Test
    void mobileFormIsOfferedAndItsPageSettingListsItsFields() throws Exception {
        // The invoke loads the model into the designer, so the audit node exists when basic info
        // opens with itemId=audit.
        List<String> lines = ConsoleRun.run("open wf_model", "select 100000960001", "item baredit", "shown",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}",
            "open wf_audittask_basicinfo itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
            "click mobilepageattrconfig", "shown");
        // Only the mobile form key up to its combo suffix is matched; the field list's row 1 must
        // be payee.
        assertTrue(ConsoleRun.has(lines, "setValue mobilformkey er_dailyreimbursebill_mob_combo_") && ConsoleRun.has(lines, "setValue fieldnumber payee 1"),
            lines.toString());
    }
}
