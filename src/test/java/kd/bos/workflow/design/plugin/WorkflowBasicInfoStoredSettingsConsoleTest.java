/*
 * Puts values on the audit node, either by setting them in a first open or by writing them into
 * the graph, and then opens the basic info tab. The test checks what the tab shows from those
 * stored values.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The audit node's basic info tab shows what the node keeps: the end type chosen before and the sensitive fields' text. */
class WorkflowBasicInfoStoredSettingsConsoleTest {

    private static final String OPEN =
        "open wf_audittask_basicinfo itemId=audit stencil_type=AuditTask designer_formId=ide_workflowdesigner model_type=WorkflowModel";

    /**
     * extra is spliced into the single-quoted node text right after entityName. It must therefore
     * be empty or begin with a comma.
     */
    private static DesignerConsole designer(String extra) throws Exception {
        return new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end"))
            .replace("'name':'Manager'", "'name':'Manager','entityId':'er_expense','entityNumber':'er_expense','entityName':'Expense'" + extra));
    }

    @Test
    void mobileEndTypeHidesThePcPageWhenTheTabIsReopened() throws Exception {
        try (DesignerConsole designer = designer("")) {
            // endtype is set to mobile in one open. The next open must hide the formkey field,
            // which is the PC page.
            designer.run(OPEN, "set endtype mobile");
            List<String> lines = designer.run(OPEN);
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible false [formkey]")), lines.toString());
        }
    }

    @Test
    void storedSensitiveFieldsShowTheirText() throws Exception {
        // billSetting.sensitiveField is written directly into the graph, so the tab must show its
        // text without the dialog ever being used.
        try (DesignerConsole designer = designer(",'billSetting':{'sensitiveField':{'showtext':{'zh_CN':'Amount'},'fields':'amount'}}")) {
            List<String> lines = designer.run(OPEN);
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue sensitivefield Amount")), lines.toString());
        }
    }
}
