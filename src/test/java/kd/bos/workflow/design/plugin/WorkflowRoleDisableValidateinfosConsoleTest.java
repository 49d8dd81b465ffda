/*
 * Opens the blocked-disable dialog with a role name and two maps keyed by process number, one of
 * enabled flags and one of running flags. It then checks the heading text, the row for P2 and that
 * OK closes the dialog.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The dialog a blocked role disable opens: the role in its heading, one row per blocking process; OK closes it. */
class WorkflowRoleDisableValidateinfosConsoleTest {

    @Test
    void listsTheBlockingProcessesAndClosesOnOk() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_role_validateinfos roleName=Approvers"
            + " isEnableWorkflowMap='{\"P1\":\"是\",\"P2\":\"否\"}' isExcutionWorkflowMap='{\"P1\":\"否\",\"P2\":\"是\"}'",
            "click btnok"));
        assertTrue(text.contains("setText labelap “Approvers”禁用失败，数据已被启用的流程动态方案或在途流程实例引用。"), text);
        // P2 is expected in row 1, after P1, and its row takes its enabled flag from the first map
        // and its running flag from the second.
        assertTrue(text.contains("setValue wfnumber P2 1\nsetValue isenableworkflow 否 1\nsetValue isexcutionworkflow 是 1"), text);
        assertTrue(text.endsWith("close"), text);
    }
}
