/*
 * Checks that the task monitor's list applies a filter handed in by the test. Two tasks differ
 * only in bill number and subject. Listing with billno M-9902 must print S-9902 alone and a count
 * of one row.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The task monitor pages the running tasks its filter selects, through the SQL filter its provider hands to the engine. */
class WorkflowTaskMonitoringConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void listsTheFilteredTasks() throws Exception {
        row("wf_task", "{\"id\":9901,\"billno\":\"M-9901\",\"name\":\"Audit\",\"subject\":\"S-9901\"}");
        row("wf_task", "{\"id\":9902,\"billno\":\"M-9902\",\"name\":\"Audit\",\"subject\":\"S-9902\"}");

        // The form and its filter go straight to ConsoleRun.list, with no opening script.
        String text = ConsoleRun.text(ConsoleRun.list("wf_taskmonitoring", new QFilter("billno", "=", "M-9902")));
        assertTrue(text.contains("S-9902") && !text.contains("S-9901"), text);
        // A count of one shows S-9901 was filtered out, not just left unprinted.
        assertTrue(text.endsWith("rows 1"), text);
    }
}
