/*
 * Drives the condition-update control through ConsoleRun. It opens the host page and seeds one
 * condition row whose in-list value is empty. It then fires the user F7 on that row, picks user
 * 1002 in the shown list and closes it. The postBack must then carry that user in the row's value.
 */
package kd.bos.workflow.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** A condition row's user F7: the users ticked in the list become the row's value, on the client and in the rule. */
class WfConditionUpdF7PickConsoleTest {

    @Test
    void theTickedUsersBecomeTheRowsValue() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_conditionupd_host",
            "state wfconditionupdap [{\"expression\":{\"alias\":\"Applicant\",\"value\":\"model.applicant\"},\"comparetype\":\"in\",\"value\":[]}]",
            "invoke wfconditionupdap f7Click bos_user true 0 0 [] in", "shown", "select 1002", "close"));
        // The picked user becomes a number, alias and value object inside the row's value array,
        // while the row's expression and compare type come back unchanged.
        assertTrue(text.contains("invokeControlMethod wfconditionupdap postBack [[{\"expression\":{\"alias\":\"Applicant\",\"value\":\"model.applicant\"},"
            + "\"comparetype\":\"in\",\"value\":[{\"number\":\"lead\",\"alias\":\"Team Lead\",\"value\":\"1002\"}]}]]"), text);
    }
}
