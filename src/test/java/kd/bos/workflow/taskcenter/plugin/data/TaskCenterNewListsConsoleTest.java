/*
 * Seeds process rows as JSON into the store and opens the newer running and finished lists. It
 * checks which rows belong to the current user, that durations show as hours, and that batch
 * printing is visible only on the running list.
 */
package kd.bos.workflow.taskcenter.plugin.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The newer "my processes" lists show the current user's processes with their durations in hours. */
class TaskCenterNewListsConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    /**
     * Builds a store row for the entity from the JSON object and saves it.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSONObject.parseObject(json)));
    }

    private static List<String> rows(List<String> lines) {
        return lines.stream().filter(l -> l.contains("] row ")).collect(Collectors.toList());
    }

    @Test
    void runningListShowsTheUsersProcessesWithTheirAgeInHours() throws Exception {
        // Two otherwise equal executions with different creators; only creator 1001, the current
        // user, must be listed.
        row("wf_execution", "{\"id\":910001,\"creatorid\":1001,\"billtype\":\"er_dailyreimbursebill\",\"createdate\":\"2026-01-01 08:00:00\"}");
        row("wf_execution", "{\"id\":910002,\"creatorid\":1002,\"billtype\":\"er_dailyreimbursebill\",\"createdate\":\"2026-01-01 08:00:00\"}");
        List<String> lines = ConsoleRun.run("open wf_execution_tcnew entityNumber=er_dailyreimbursebill", "list");
        assertTrue(ConsoleRun.has(lines, "setVisible true [batchprint]"), lines.toString());
        List<String> rows = rows(lines);
        assertEquals(1, rows.size(), lines.toString());
        // The live duration must be hours with exactly two decimals followed by the hours suffix.
        assertTrue(rows.get(0).contains("\"id\":910001") && rows.get(0).matches(".*\"realdurationinmillis\":\"\\d+\\.\\d\\d小时\".*"), rows.toString());
    }

    @Test
    void runningListShowsDataFoldersProcess() throws Exception {
        // Opening the message center first checks that the running list still works when opened on
        // top of another form.
        List<String> lines = ConsoleRun.run("open wf_msg_center", "open wf_execution_tcnew", "list");
        assertTrue(rows(lines).stream().anyMatch(r -> r.contains("\"id\":100000900001")), lines.toString());
    }

    @Test
    void finishedListLeavesOutAbandonedProcessesAndShowsHours() throws Exception {
        row("wf_hiprocinst", "{\"id\":910003,\"creatorid\":1001,\"endtype\":\"10\",\"durationinmillis\":5400000,\"realdurationinmillis\":3601000}");
        // Same owner and durations as 910003 but endtype 20; this is the row expected to be left
        // out.
        row("wf_hiprocinst", "{\"id\":910004,\"creatorid\":1001,\"endtype\":\"20\",\"durationinmillis\":5400000}");
        List<String> lines = ConsoleRun.run("open wf_hiprocinst_tcnew", "list");
        assertTrue(ConsoleRun.has(lines, "setVisible false [batchprint]"), lines.toString());
        // data/ holds a finished process of the user as well.
        List<String> rows = rows(lines).stream().filter(r -> r.contains("\"id\":91000")).collect(Collectors.toList());
        assertEquals(1, rows.size(), lines.toString());
        // 5400000 ms is exactly 1.5 h and shows as "1.5". 3601000 ms is about 1.0003 h, yet it
        // shows as "1.01", so a fraction above two decimals is rounded up.
        assertTrue(rows.get(0).contains("\"durationinmillis\":\"1.5小时\"") && rows.get(0).contains("\"realdurationinmillis\":\"1.01小时\""), rows.toString());
    }
}
