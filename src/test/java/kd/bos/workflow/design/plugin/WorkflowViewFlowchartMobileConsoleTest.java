/*
 * Checks the mobile flowchart, which looks the instance up by bill id rather than by instance id.
 * One console run sends two loadData calls: first for bill 9299, which no instance has as
 * businesskey, then for bill 9201, which instance 5201 has. ConsoleRun.text turns the run's output
 * into one string that both asserts search.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The mobile flowchart finds the instance by the bill: a bill in no process gets a tip, one in a process its graph. */
class WorkflowViewFlowchartMobileConsoleTest {

    @Test
    void opensTheGraphOfTheBillsInstance() throws Exception {
        // Bill 9201 reaches the graph by the chain businesskey 9201 to instance 5201,
        // processdefinitionid 6201, resourceid 7201, and the resource's data.
        MemoryStore.save("wf_hiprocinst", MemoryStore.fromJson("wf_hiprocinst", JSON.parseObject(
            "{\"id\":5201,\"processinstanceid\":5201,\"processdefinitionid\":6201,\"businesskey\":\"9201\"}")));
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition", JSON.parseObject(
            "{\"id\":6201,\"key\":\"Proc_mob\",\"resourceid\":7201}")));
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", JSON.parseObject(
            "{\"id\":7201,\"data\":\"<mxGraphModel>mobile-chart-of-5201</mxGraphModel>\"}")));
        try {
            // The unknown bill is sent first, so the tip and the graph must both appear in the
            // same output.
            String text = ConsoleRun.text(ConsoleRun.run("open wf_designer_parent_page", "open wf_viewflowchartmobile",
                "invoke workflowdesigner loadData wf_viewflowchartmobile {\"billId\":\"9299\"}",
                "invoke workflowdesigner loadData wf_viewflowchartmobile {\"billId\":\"9201\"}"));
            assertTrue(text.contains("showTipNotification 该单据不在流程中。"), text);
            assertTrue(text.contains("mobile-chart-of-5201"), text);
        } finally {
            // Cleanup removes only this test's rows, matched by businesskey or primary key,
            // leaving other rows in these shared tables. The keys are compared as Long, so a key
            // stored as Integer 6201 would not match and would stay.
            MemoryStore.table("wf_hiprocinst").removeIf(r -> "9201".equals(r.get("businesskey")));
            MemoryStore.table("wf_processdefinition").removeIf(r -> Long.valueOf(6201).equals(r.getPkValue()));
            MemoryStore.table("wf_resource").removeIf(r -> Long.valueOf(7201).equals(r.getPkValue()));
        }
    }
}
