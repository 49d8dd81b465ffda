/*
 * Checks the wizard's bill field. Clicking it opens the bill list with a callback keyed
 * entrabillname. The picked bill's name then fills the bill field and, because the process name is
 * still empty, is also used to build the name.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The wizard's bill field opens the bill picker; the picked bill names the bill field and the still empty process name. */
class WorkflowModelWizardBaseInfoConsoleTest {

    @Test
    void picksTheBillThroughThePicker() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_modelwizard", "click entrabillname", "shown",
            "callback bills {\"id\":\"EXP01\",\"number\":\"er_expense\",\"name\":\"Expense claim\"}", "close"));
        assertTrue(text.contains("showForm wf_bill_list {} callback=entrabillname"), text);
        // The name is written as a multilingual JSON value made of the bill name plus a fixed
        // suffix, for example "Expense claim" becomes "Expense claim审批流程". These two setValue
        // lines are the last output.
        assertTrue(text.endsWith("setValue entrabillname Expense claim\nsetValue name {\"zh_CN\":\"Expense claim审批流程\"}"), text);
    }
}
