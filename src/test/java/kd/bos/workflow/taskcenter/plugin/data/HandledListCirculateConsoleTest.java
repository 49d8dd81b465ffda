/*
 * Runs circulation from the handled list twice, first on a task the user has no part in and then
 * on the user's own. It checks the refusal, the circulation dialog and the success notice.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Handled list: the user circulates a task they handled, and a stranger's handled task is refused. */
class HandledListCirculateConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void circulatesTheUsersHandledTaskToThePickedPeople() throws Exception {
        // Cleared on entry as well, so rows left by earlier tests in the same JVM cannot change
        // the outcome.
        MemoryStore.clear();
        List<String> lines = ConsoleRun.run("open wf_hitaskinst", "select 100000710002", "item btncirculated",
            "select 100000710001", "item btncirculated", "shown", "set circulationperson [1002]", "click btnok", "close");
        assertTrue(has(lines, "showTipNotification 您不是任务干系人，无权操作。"), lines.toString());
        assertTrue(has(lines, "showForm wf_taskcirculation {\"taskid\":100000710001,\"isIgnoreLicense\":true} callback=showCirculationPage"), lines.toString());
        // The success notice is checked as the last output line, so nothing may print after it.
        assertTrue(lines.get(lines.size() - 1).endsWith("showSuccessNotification 传阅成功。"), lines.toString());
    }
}
