/*
 * Checks that the instance monitor's operation-log button lists only the log rows of the ticked
 * instance. The test seeds two log rows, one for instance 9701 and one for 9702. After selecting
 * 9701 and listing the opened log, the text must hold 9711 and not 9712. It must also show a dash
 * for the missing activity name and end with a count of one row.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The process-instance monitor opens the operation log of the ticked instance; the log list's provider hands its SQL filter to the engine. */
class WorkflowOperateLogConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void listsTheLogOfTheTickedInstance() throws Exception {
        // Gives user 1001 this permission item on wf_execution for the console session.
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"47150e89000000ac\",\"entity\":\"wf_execution\"}");
        row("wf_execution", "{\"id\":9701,\"subject\":\"E-9701\"}");
        row("wf_operationlog", "{\"id\":9711,\"procinstid\":9701,\"type\":\"suspend\",\"opinion\":\"wait\",\"createdate\":\"2026-01-01\"}");
        // Belongs to instance 9702, which is not ticked, so the log list must filter it out.
        row("wf_operationlog", "{\"id\":9712,\"procinstid\":9702,\"type\":\"skip\",\"createdate\":\"2026-01-02\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9701", "item baroperatelog", "shown", "list"));
        assertTrue(text.contains("\"id\":9711") && !text.contains("9712"), text);
        // The kept log row has no activity, and the list prints it as a dash.
        assertTrue(text.contains("\"activityname\":\"-\""), text);
        assertTrue(text.endsWith("rows 1"), text);
    }
}
