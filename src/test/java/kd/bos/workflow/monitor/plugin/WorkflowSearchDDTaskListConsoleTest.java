/*
 * Runs the same two queries as the account check, but inside the named data set
 * WorkflowSearchDDTaskListConsoleTest, where user 1002 has an account and recorded to-dos. The
 * store is cleared before and after the run so its rows do not mix with those of other tests. The
 * second query must list td-new before td-old.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** DingTalk to-do search: a user with a DingTalk account (t_bas_immapping) gets the recorded to-dos, newest first (DingTalk itself answers nothing here). */
class WorkflowSearchDDTaskListConsoleTest {

    @Test
    void listsTheUsersRecordedDingTalkToDos() throws Exception {
        // Clears first so rows left by earlier tests cannot show up in this run's results.
        MemoryStore.clear();
        List<String> lines = ConsoleRun.runIn("WorkflowSearchDDTaskListConsoleTest", "open wf_searchddtask", "click btnquery", "set user 1002",
            "click btnquery");
        // Clears again before any assertion, so a failure still leaves the store empty.
        MemoryStore.clear();
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("showErrorNotification 用户不可为空"), text);
        // No console line may report an error during the run.
        assertTrue(lines.stream().noneMatch(l -> l.contains("] error ")), text);
        int newer = text.indexOf("td-new");
        // td-new must come before td-old, which is newest first, and refreshing the entry grid
        // must be the last line.
        assertTrue(newer > 0 && newer < text.indexOf("td-old") && text.endsWith("updateView entryentity"), text);
    }
}
