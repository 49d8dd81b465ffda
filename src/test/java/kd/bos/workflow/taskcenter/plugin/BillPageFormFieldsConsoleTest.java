/*
 * Drives the bill page settings form through the console for a node whose form key is the claim
 * bill, and checks two outcomes. Opening it fills one row per field of that form, and ticking hide
 * on a row and then submitting hands that field back to the parent as the hidden one.
 */
package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A node's bill page settings on the bill's own form list the form's fields and return the one hidden. */
class BillPageFormFieldsConsoleTest {

    @Test
    void listsTheBillFormsFieldsAndReturnsTheHiddenOne() throws Exception {
        List<String> lines = ConsoleRun.runIn("BillPageFormFieldsConsoleTest", "open wf_billpageattrcfg context={\"openPageType\":\"pc\","
            + "\"nodeProperties\":{\"formKey\":\"er_dailyreimbursebill\",\"formKeyText\":\"Claim\",\"entityName\":\"Claim\",\"entityNumber\":\"er_dailyreimbursebill\"}}",
            "set hide true 1", "click btn_submit");
        assertTrue(has(lines, "setValue fieldnumber payee 1") && has(lines, "setValue fieldnumber totalamount 2"), lines.toString());
        // The returned JSON is matched as one exact fragment, so the key order inside hide and the
        // pagenumber key that follows it both matter.
        assertTrue(has(lines, "returnDataToParent") && has(lines, "\"hide\":{\"fieldname\":\"payee\",\"fieldnumber\":\"payee\"},"
            + "\"pagenumber\":\"er_dailyreimbursebill\""), lines.toString());
    }
}
