/*
 * Replays a console session in the FinishedJobClickConsoleTest data folder. The session opens the
 * execution list, selects eleven instances, starts the revoke-suspend bar item and clicks the
 * finished job.
 */
package kd.bos.workflow.monitor.plugin.task;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;

import kd.bos.workflow.ConsoleRun;

/** Clicking the finished batch revoke-suspend job in the task bar runs its click class, which shows the batch result. */
class FinishedJobClickConsoleTest {

    /**
     * Clears the permission rows after each test so rows left by the run do not reach later tests.
     */
    @AfterEach
    void clear() {
        MemoryStore.table("perm_userpermission").clear();
    }

    @Test
    void clickingTheFinishedJobShowsItsResult() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.runIn("FinishedJobClickConsoleTest", "open wf_execution",
            "select 9181 9182 9183 9184 9185 9186 9187 9188 9189 9190 9191", "item barrevokesuspend", "jobclick"));
        // The pattern is anchored at the end, so the notification, the refresh and the job click
        // with clearTask=true must be the last three lines.
        assertTrue(text.matches("(?s).*showSuccessNotification 批量撤销挂起成功。\nrefresh\njobClick kd.bos.workflow.monitor.plugin.task.BatchRevokeSuspendProcessTaskClick clearTask=true$"), text);
    }
}
