/*
 * Opens the basic info tab for the audit node of a graph whose node is given an entity by a text
 * replace on 'name':'Manager'. Each test checks that a sub-dialog's answer is both shown in the
 * tab and filed in the node's billSetting. The page configuration test builds its own graph with a
 * different entity. The validation test seeds an entity object into MemoryStore and clears it in
 * finally.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;

/** The audit node's basic info tab: the bill page configuration, the validation on submit and the operations allowed to save come back into the node. */
class WorkflowAudittaskBasicinfoConsoleTest {

    private static final String OPEN =
        "open wf_audittask_basicinfo itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    private static DesignerConsole designer() throws Exception {
        return new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end"))
            .replace("'name':'Manager'", "'name':'Manager','entityId':'er_expense','entityNumber':'er_expense','entityName':'Expense'"));
    }

    /** The node's bill settings (its billSetting property), where the panel files them. */
    @SuppressWarnings("unchecked")
    private static java.util.Map<String, Object> bill(DesignerConsole designer) {
        // Returns null while the node has no billSetting yet; the cast is unchecked.
        return (java.util.Map<String, Object>) DesignerNode.props(designer, "audit").get("billSetting");
    }

    /** The bill's page is offered by its name (data/'s bill), and its settings page hides a field of it. */
    @Test
    void pageConfigurationOfTheBillFormIsKept() throws Exception {
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end")).replace(
            "'name':'Manager'", "'name':'Manager','entityId':'er_dailyreimbursebill','entityNumber':'er_dailyreimbursebill','entityName':'Claim'"))) {
            // shown loads the page configuration form, and set hide true 1 ticks hide on row 1,
            // which the check below expects to be payee. btn_submit returns the setting to the
            // tab, and close goes back to it.
            List<String> lines = designer.run(OPEN, "click pageattrconfig", "shown", "set hide true 1", "click btn_submit", "close");
            // The form combo must offer the bill's form key with its combo suffix and name, and
            // row 1 of the field list must be payee.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setComboItems formkey [\"er_dailyreimbursebill_combo_Expense claim:Expense claim\"]")
                && lines.stream().anyMatch(m -> m.endsWith("setValue fieldnumber payee 1"))), lines.toString());
            // The tab shows a summary naming the hidden field payee, and the stored
            // pageattrconfigmodel must contain payee.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue pageattrconfig 字段（payee）隐藏。")), lines.toString());
            assertTrue(String.valueOf(bill(designer).get("pageattrconfigmodel")).contains("payee"),
                DesignerNode.props(designer, "audit").toString());
        }
    }

    @Test
    void validationOnSubmitShowsTheOperationsName() throws Exception {
        // The entity object's id er_expense matches the node's entityId. Its one submit operation,
        // named Submit, lets the tab show a name for the chosen key.
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject", JSON.parseObject(
            "{\"id\":\"er_expense\",\"number\":\"er_expense\",\"operations\":[{\"key\":\"submit\",\"name\":\"Submit\",\"type\":\"submit\",\"id\":\"op1\"}]}")));
        try (DesignerConsole designer = designer()) {
            // The validation dialog answers with a bare JSON string, the operation key submit.
            List<String> lines = designer.run(OPEN, "click operationwhensubmit", "callback operationwhensubmit \"submit\"");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_validationplugin") && l.endsWith("callback=operationwhensubmit")),
                lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue operationwhensubmit Submit")), lines.toString());
            assertEquals("submit", bill(designer).get("operationwhensubmit"));
        } finally {
            // Running in finally clears the seeded table even when an assertion fails.
            MemoryStore.table("bos_entityobject").clear();
        }
    }

    @Test
    void operationsAllowedToSaveFollowTheModifyFlag() throws Exception {
        try (DesignerConsole designer = designer()) {
            // fieldmodified must be set first, because the save operations field is shown only
            // while that flag is on.
            List<String> lines = designer.run(OPEN, "set fieldmodified true", "click operationwhensave",
                "callback operationwhensave [{\"number\":\"save\",\"name\":\"Save\"},{\"number\":\"draft\",\"name\":\"Draft\"}]");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [operationwhensave]")), lines.toString());
            // The operation picker is opened with selchexkbox true, so several operations can be
            // chosen.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_formoperation") && l.contains("\"selchexkbox\":true")
                && l.endsWith("callback=operationwhensave")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue operationwhensave Save,Draft")), lines.toString());
            // The field shows names joined by commas (Save,Draft), while the node stores the
            // numbers the same way (save,draft).
            assertEquals("save,draft", bill(designer).get("operationwhensave"));

            // Turning the flag off must both hide the field and drop the stored operations.
            lines = designer.run("set fieldmodified false");
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible false [operationwhensave]")), lines.toString());
            assertTrue(bill(designer).get("operationwhensave") == null, DesignerNode.props(designer, "audit").toString());
        }
    }
}
