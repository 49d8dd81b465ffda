package kd.bos.workflow.bpm.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A saved start condition comes back on reopen (entity name, condition text) and its rule opens by id. */
class StartupConditionReopenConsoleTest {

    @Test
    void theSavedConditionComesBack() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("StartupConditionReopenConsoleTest", "open bpm_startupcondition procDefId=19102",
            "row startitems 0", "click startupcondition",
            "callback condition \"{\\\"showtext\\\":{\\\"zh_CN\\\":\\\"amount > 100\\\"},\\\"expression\\\":\\\"$amount > 100\\\"}\"",
            "click confirm", "open bpm_startupcondition procDefId=19102", "row startitems 0", "click startupcondition", "shown"));
        String reopened = text.substring(text.lastIndexOf("open bpm_startupcondition"));
        assertTrue(reopened.contains("setValue entityname Claim 0") && reopened.contains("setValue startupcondition amount > 100 0"), reopened);
        assertTrue(reopened.matches("(?s).*showForm wf_conditionrule_update \\{\"condruleid\":\"\\d+\".*") && !reopened.contains("error"), reopened);
    }
}
