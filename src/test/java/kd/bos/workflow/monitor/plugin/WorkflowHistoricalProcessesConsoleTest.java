/*
 * Checks the historical-process list and its operation log. Filtering by bill type keeps only that
 * type's finished instances. Opening the log of a selected instance shows only that instance's
 * rows, and a log row with no type shows "-" in that column. Both tests first save the permission
 * row the list needs for user 1001.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The historical-process list pages the finished instances of a bill type, and opens the historic operation log of the ticked one. */
class WorkflowHistoricalProcessesConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void listsFinishedInstancesAndTheirLog() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"47150e89000000ac\",\"entity\":\"wf_historicalprocesses\"}");
        row("wf_hiprocinst", "{\"id\":9801,\"entitynumber\":\"er_9801\",\"subject\":\"H-9801\",\"endtime\":\"2026-01-02\"}");
        row("wf_hiprocinst", "{\"id\":9802,\"entitynumber\":\"er_9802\",\"subject\":\"H-9802\",\"endtime\":\"2026-01-03\"}");
        row("wf_hioperationlog", "{\"id\":9811,\"procinstid\":9801,\"type\":\"abandon\",\"owner\":\"Ann\",\"createdate\":\"2026-01-02\"}");
        row("wf_hioperationlog", "{\"id\":9812,\"procinstid\":9802,\"type\":\"abandon\",\"owner\":\"Bob\",\"createdate\":\"2026-01-03\"}");

        // `ConsoleRun.list` runs the list with a filter on `entitynumber`, so only `er_9801`'s
        // instance, H-9801, remains.
        String text = ConsoleRun.text(ConsoleRun.list("wf_historicalprocesses", new QFilter("entitynumber", "=", "er_9801")));
        assertTrue(text.contains("H-9801") && !text.contains("H-9802"), text);
        assertTrue(text.endsWith("rows 1"), text);

        // Selects 9801, opens its operation log, displays it and prints its rows.
        text = ConsoleRun.text(ConsoleRun.run("open wf_historicalprocesses", "select 9801", "item baroperatelog", "shown", "list"));
        // Log 9812 belongs to 9802, so its absence shows the log is filtered by `procinstid`.
        assertTrue(text.contains("\"id\":9811") && !text.contains("9812"), text);
        assertTrue(text.endsWith("rows 1"), text);
    }

    @Test
    void listsALogRowWithoutAType() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"47150e89000000ac\",\"entity\":\"wf_historicalprocesses\"}");
        row("wf_hiprocinst", "{\"id\":9803,\"entitynumber\":\"er_9803\",\"subject\":\"H-9803\",\"endtime\":\"2026-01-04\"}");
        // Log 9813 has no `type` value.
        row("wf_hioperationlog", "{\"id\":9813,\"procinstid\":9803,\"owner\":\"Cid\",\"createdate\":\"2026-01-04\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_historicalprocesses", "select 9803", "item baroperatelog", "shown", "list"));
        // The missing type is shown as "-", and the other columns are still filled.
        assertTrue(text.contains("\"id\":9813") && text.contains("\"type\":\"-\"") && text.contains("\"owner\":\"Cid\""), text);
        assertTrue(text.endsWith("rows 1"), text);
    }
}
