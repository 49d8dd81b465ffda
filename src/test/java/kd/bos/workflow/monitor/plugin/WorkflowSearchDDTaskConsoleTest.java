/*
 * Runs the DingTalk to-do search twice. A query with no user gives the empty-user error. A query
 * for user 1002, who has no DingTalk account in these rows, ends with the missing-account error.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.ConsoleRun;

/** The DingTalk to-do search needs a user with a DingTalk account before it asks DingTalk. */
class WorkflowSearchDDTaskConsoleTest {

    @Test
    void needsAUserWithADingTalkAccount() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_searchddtask", "click btnquery", "set user 1002", "click btnquery"));
        // The query-again button is hidden during the run.
        assertTrue(text.contains("setVisible false [btnqueryagain]"), text);
        assertTrue(text.contains("showErrorNotification 用户不可为空"), text);
        assertTrue(text.endsWith("showErrorNotification 该用户的钉钉账号不能为空。"), text);
    }
}
