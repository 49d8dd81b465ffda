/*
 * Starts one launcher for the class and opens the mobile transfer record form twice in a single
 * console run. The first open names task 100000700003 for user 1001 and must fill a header, the
 * transferor, a formatted time and the message on a card. The second open names task 700009 and
 * must end in a tip.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Mobile transfer history: the listed tasks' transfers as cards under a header, or a tip when the task is gone. */
class MobileTransferRecordsConsoleTest {
    /**
     * Shared by the class: started in start before any test and stopped in stop after all of them.
     */
    private static Launcher launcher;

    @BeforeAll
    static void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        // The store is cleared once before the launcher starts; nothing in this class clears it
        // again.
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
    }

    @AfterAll
    static void stop() throws Exception {
        launcher.stop();
    }

    @Test
    void transfersOfTheListedTasksAreShownOrATip() throws Exception {
        ViewOut.clear();
        // The close between the two opens ends the first form before the second one is opened, and
        // quit ends the run.
        launcher.getConsole().run(new BufferedReader(new StringReader(
            "open wf_mobiletransferrecord value='{\"100000700003\":\"1001\"}'\nclose\n"
            + "open wf_mobiletransferrecord value='{\"700009\":\"1001\"}'\nquit\n")));
        List<String> lines = ViewOut.lines();
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue textfield 以下为Team Lead任务的转交历史 0")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue transferor Team Lead 0")), lines.toString());
        // Only the time's shape, yyyy-MM-dd HH:mm:ss, is checked, not its actual value.
        assertTrue(lines.stream().anyMatch(l -> l.matches(".*setValue timefield \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} 0")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("setValue message ") && l.endsWith("Please cover while I am away 0")), lines.toString());
        // The tip has to be the last line, which places it after the second open rather than the
        // first.
        assertTrue(lines.get(lines.size() - 1).contains("showTipNotification 转交任务已被处理"), lines.toString());
    }
}
