/*
 * Checks that the condition-parse-log button opens wf_condparseprocedure for the ticked instance,
 * passing the bill number and entity number of its execution row. The execution is saved inline
 * and deleted by id after the test. The page must be opened rather than shown as a dialog, as the
 * last output line.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The instance monitor opens the condition-parse log of the selected instance's bill. */
class WorkflowProcessInstanceCondParseLogConsoleTest {

    @AfterEach
    void dropInstance() {
        // Deletes the execution by id so id 9941 is free for other tests that seed it.
        MemoryStore.delete("wf_execution", new QFilter[] {new QFilter("id", "=", 9941L)});
    }

    @Test
    void opensTheConditionParseLogOfTheBill() throws Exception {
        MemoryStore.save("wf_execution", MemoryStore.fromJson("wf_execution", JSON.parseObject(
            "{\"id\":9941,\"processinstanceid\":9941,\"entitynumber\":\"er_9941\",\"billno\":\"B-9941\",\"businesskey\":\"9942\"}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9941", "item condparseprocedure", "shown"));
        // billnoorbusinesskey carries the bill number B-9941, not the business key 9942.
        assertTrue(text.endsWith("open wf_condparseprocedure {\"billnoorbusinesskey\":\"B-9941\",\"entitynumber\":\"er_9941\"}"), text);
    }
}
