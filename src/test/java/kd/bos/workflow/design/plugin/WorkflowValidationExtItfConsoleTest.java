/*
 * Opens the validation dialog on er_expense. OK with no operation only shows a tip. The operations
 * picked in the picker are shown by name, with their numbers kept in a second field. OK then
 * returns the numbers to the parent and closes.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The validation dialog: operations picked in the operation picker are shown by name and OK returns their numbers. */
class WorkflowValidationExtItfConsoleTest {

    @Test
    void returnsThePickedOperations() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_validationplugin entityId=er_expense entityNumber=er_expense",
            "click btnok", "click operation",
            "callback operation [{\"number\":\"submit\",\"name\":\"Submit\"},{\"number\":\"audit\",\"name\":\"Audit\"}]",
            "click btnok"));
        // The first OK, before any operation is picked, shows the tip, and the operation click
        // opens the picker right after.
        assertTrue(text.contains("showTipNotification 操作不能为空。\nshowForm wf_formoperation"), text);
        // Submit and Audit are joined with commas for display. Their numbers, joined the same way,
        // are both stored and returned, in the order picked.
        assertTrue(text.contains("setValue operation Submit,Audit\nsetValue operationvalue submit,audit\nreturnDataToParent submit,audit\nclose"), text);
    }
}
