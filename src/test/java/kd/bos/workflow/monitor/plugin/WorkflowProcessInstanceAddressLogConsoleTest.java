/*
 * Checks that the monitor's addressing-log button opens wf_log_addressprocedure for the ticked
 * instance's bill. The execution and the parse log share entity number, bill number and business
 * key. The log list is passed to the dialog serialized as text, and the dialog fills its name
 * entry and bill number. The log row is deleted after each test.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The instance monitor opens the process-addressing log of the selected instance's bill. */
class WorkflowProcessInstanceAddressLogConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @AfterEach
    void dropLog() {
        // Removes only the seeded parse log by id; the execution row saved through row stays in
        // the store.
        MemoryStore.delete("wf_parselog", new QFilter[] {new QFilter("id", "=", 9933L)});
    }

    @Test
    void showsTheAddressingLogOfTheBill() throws Exception {
        row("wf_execution", "{\"id\":9931,\"processinstanceid\":9931,\"entitynumber\":\"er_9931\",\"billno\":\"B-9931\",\"businesskey\":\"9932\"}");
        row("wf_parselog", "{\"id\":9933,\"parsetype\":\"AddressParseLog\",\"entitynumber\":\"er_9931\",\"billno\":\"B-9931\",\"businesskey\":\"9932\","
            + "\"name\":\"Claim approval\",\"processdefinitionid\":5,\"subprocess\":false}");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9931", "item addressprocedure", "shown"));
        assertTrue(text.contains("showForm wf_log_addressprocedure {\"vo\":\"[{\\\"id\\\":9933,\\\"name\\\":\\\"Claim approval\\\""), text);
        // The name fills row 0 of the entry, and setting the bill number must be the last line.
        assertTrue(text.contains("setValue name Claim approval 0") && text.endsWith("setValue billno B-9931"), text);
    }
}
