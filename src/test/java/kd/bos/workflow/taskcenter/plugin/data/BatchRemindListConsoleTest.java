/*
 * Drives the running-process list through one batch reminder and then a second try on the same
 * day. It checks the reminder dialog, the stored reminders and the refusal once the daily limit is
 * reached.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;
import kd.bos.workflow.engine.impl.cache.WfCacheHelper;

/** Batch reminder from "my running processes": each batch counts, and past the day's limit the list refuses. */
class BatchRemindListConsoleTest {

    @AfterEach
    void clear() {
        // Resetting the override to null keeps the lowered limit from reaching later tests.
        Settings.set("workflow.config.batchRemindLimit", null);
        MemoryStore.clear();
    }

    @Test
    void remindsTheTickedProcessesUntilTheDaysLimit() throws Exception {
        // The limit is set one above the user's current batch count, so exactly one batch fits.
        // With a count of 0 the limit is 1: the first batch reaches it and the second "item
        // reminders" is refused.
        int limit = (Integer) WfCacheHelper.getBatchRemindCount("1001") + 1;
        Settings.set("workflow.config.batchRemindLimit", String.valueOf(limit));
        List<String> lines = ConsoleRun.runIn("BatchRemindListConsoleTest", "open wf_execution_tc", "select 900031 900032",
            "item reminders", "shown", "click btnok", "close", "select 900031 900032", "item reminders");
        assertTrue(has(lines, "showForm wf_taskreminder {\"executionIds\":[900031,900032]}"), lines.toString());
        assertEquals(2, MemoryStore.find("wf_reminder", null).size());
        assertTrue(has(lines, "showTipNotification 今日批量催办次数已达上限（" + limit + "次），请明日再试。"), lines.toString());
    }
}
