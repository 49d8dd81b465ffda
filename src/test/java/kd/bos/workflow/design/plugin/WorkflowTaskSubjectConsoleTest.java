/*
 * Opens the task-subject dialog for the start node of an er_expense process with two subject rows,
 * one of type expression and one of type plugin. The type of the selected row decides which editor
 * the content field opens. The expression row opens the subject editor; the plugin row opens the
 * external-interface editor with its current value. A rule comes from the rule editor. Confirm
 * returns all rows and closes the dialog.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The task subject rows of a node: content from the subject editor or plugin editor, a rule from the rule editor; confirm returns the rows. */
class WorkflowTaskSubjectConsoleTest {

    /**
     * Row 0 (s1) is an expression subject with text Old, and row 1 (s2) a plugin subject with
     * value x. The process and node properties both name er_expense, which each editor is expected
     * to receive.
     */
    private static final String OPEN = "open wf_tasksubject openType=designer itemId=start stencilType=StartSignalEvent "
        + "processProps={\"entraBill\":\"er_expense\"} properties={\"entityId\":\"er_expense\"} "
        + "value=[{\"id\":\"s1\",\"timing\":\"normal\",\"type\":\"expression\",\"customSubject\":\"Old\"},"
        + "{\"id\":\"s2\",\"timing\":\"normal\",\"type\":\"plugin\",\"customSubject\":\"x\"}]";

    @Test
    void editedSubjectsAreReturnedOnConfirm() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "row subject 0", "click customsubject",
            "callback customsubject {\"customSubject\":\"Claim {billno}\"}", "row subject 1", "click customsubject",
            "callback externalInterface \"com.acme.Subject\"", "click confirm"));
        // The subject editor gets the row's current text Old, date-format display, and the entity
        // number er_expense.
        assertTrue(text.contains("showForm wf_billsubject_light {\"showDateFormat\":true,\"entityNumber\":\"er_expense\",\"FROM\":\"MSG\",\"value\":\"Old\""), text);
        // The plugin row instead opens the external-interface editor, with its current value x in
        // data.
        assertTrue(text.contains("showForm wf_external_interface {\"showButtonPanel\":true,\"entityId\":\"er_expense\",\"data\":{\"value\":\"x\"}"), text);
        // Both edited rows come back in the confirmed data. subjectShowtext takes the expression
        // row's new text and is the last thing printed before close.
        assertTrue(text.contains("\"customSubject\":\"Claim {billno}\"") && text.contains("\"customSubject\":\"com.acme.Subject\"")
            && text.contains("\"subjectShowtext\":\"Claim {billno}\"}\nclose"), text);
    }

    @Test
    void ruleFromTheRuleEditorIsShownAndKept() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "row subject 0", "click sv_rule",
            "callback sv_rule {\"showtext\":{\"zh_CN\":\"Amount_over_1\"},\"expression\":\"a>1\"}", "click confirm"));
        // The rule editor is opened with the taskSubjectRule context for the row's rule property.
        assertTrue(text.contains("showForm wf_conditionrule_update {\"context\":{\"property\":\"rule\",\"type\":\"taskSubjectRule\""), text);
        // The rule's zh_CN showtext is what row 0's sv_rule cell shows.
        assertTrue(text.contains("setValue sv_rule Amount_over_1 0"), text);
        // The full rule, expression and showtext, is kept on the row and returned on confirm.
        assertTrue(text.contains("\"rule\":{\"expression\":\"a>1\",\"showtext\":{\"zh_CN\":\"Amount_over_1\"}}"), text);
    }
}
