/*
 * Replays a ConsoleRun session for process 17700. It sets a start condition on row 0 through the
 * rule page, confirms both the rule page and the dialog, then reopens the dialog and the rule
 * page. The checks cover the shown text, the entity name and the stored expression.
 */
package kd.bos.workflow.bpm.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A business flow's start item gets a start condition from the rule page; on reopen the item shows its entity name and condition. */
class BpmStartupConditionRuleConsoleTest {

    @Test
    void setsAndReopensAStartCondition() throws Exception {
        // One condition row compares the Amount variable, whose value is model.amount, against
        // 100.
        String rows = "[{\"expression\":{\"alias\":\"Amount\",\"value\":\"model.amount\"},\"comparetype\":\">\",\"value\":\"100\"}]";
        String text = ConsoleRun.text(ConsoleRun.runIn("BpmStartupConditionRuleConsoleTest",
            "open bpm_startupcondition procDefId=17700", "row startitems 0", "click startupcondition", "shown",
            "state wfconditionupdap " + rows, "invoke wfconditionupdap onConditionChange {\"value\":" + rows + "}",
            "set showtext {\"zh_CN\":\"Big\"}", "click confirmbtn", "close", "click confirm",
            "open bpm_startupcondition procDefId=17700", "row startitems 0", "click startupcondition", "shown"));
        // "For input string" is the message text of Java's NumberFormatException; its absence
        // shows no id or number failed to parse along the way.
        assertTrue(text.contains("setValue startupcondition Big 0") && !text.contains("For input string"), text);
        // Only the output after the last open is searched, so these values must come from the
        // stored data and not from the first pass.
        String reopened = text.substring(text.lastIndexOf("open bpm_startupcondition"));
        assertTrue(reopened.contains("setValue entityname Trip request 0") && reopened.contains("setValue startupcondition Big 0"), reopened);
        // The row given above is expected back as the expression ${model.amount > '100'}, with the
        // value quoted.
        assertTrue(reopened.contains("setValue expression ${model.amount > '100'}"), reopened);
    }
}
