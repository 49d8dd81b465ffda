/*
 * One launcher is shared by all tests: it is started once with an emptied store and stopped after
 * the last test. Each test opens one task center list, lists it, closes it, and checks the rows
 * printed for the current user. The tests only read the lists, so their order does not matter.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Opens the task center lists on the launcher's console and lists the current user's rows from the data folder. */
class TaskCenterListsConsoleTest {
    private static Launcher launcher;

    /**
     * The store is cleared once, before start, so all the lists read the same freshly loaded data.
     */
    @BeforeAll
    static void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
    }

    @AfterAll
    static void stop() throws Exception {
        launcher.stop();
    }

    /** The row lines the list printed for the commands. */
    private static List<String> listRows(String formId) throws Exception {
        ViewOut.clear();
        // The closing "close" leaves the console with no open list, so the next test's open starts
        // from the same place.
        launcher.getConsole().run(new BufferedReader(new StringReader("open " + formId + "\nlist\nclose\n")));
        List<String> lines = ViewOut.lines();
        assertTrue(lines.stream().noneMatch(l -> l.contains("] error ")), lines.toString());
        return lines.stream().filter(l -> l.contains("] row ")).collect(Collectors.toList());
    }

    @Test
    void toHandleListShowsTheUsersOpenTasks() throws Exception {
        List<String> rows = listRows("wf_task");
        assertEquals(2, rows.size(), rows.toString());
        // Row order matters: BX-0001 must print before PO-0042.
        assertTrue(rows.get(0).contains("BX-0001") && rows.get(1).contains("PO-0042"), rows.toString());
    }

    @Test
    void handledListShowsTheUsersHandledTasks() throws Exception {
        List<String> rows = listRows("wf_hitaskinst");
        assertEquals(1, rows.size(), rows.toString());
        assertTrue(rows.get(0).contains("\"handlestate\":\"approve\""), rows.toString());
    }

    @Test
    void appliedListsShowTheUsersFinishedAndRunningProcesses() throws Exception {
        List<String> finished = listRows("wf_hiprocinst");
        assertEquals(1, finished.size(), finished.toString());
        assertTrue(finished.get(0).contains("\"endtime\""), finished.toString());
        // The running list is checked by its single row's current activity name.
        List<String> running = listRows("wf_execution_tc");
        assertEquals(1, running.size(), running.toString());
        assertTrue(running.get(0).contains("\"activityname\":\"Manager approval\""), running.toString());
    }
}
