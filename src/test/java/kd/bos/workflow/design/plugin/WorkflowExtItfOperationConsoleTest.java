/*
 * Seeds one entity object with two operations, then drives the picker through three steps: an OK
 * with nothing chosen, one row picked in each grid, and a second OK. The entity row is removed in
 * finally whatever the outcome.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The forward/withdraw operation picker lists the entity's operations in both grids and returns the chosen pair. */
class WorkflowExtItfOperationConsoleTest {

    @Test
    void listsTheEntitysOperationsAndReturnsTheChosenPair() throws Exception {
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject", JSON.parseObject("{\"id\":\"er_loan\","
            + "\"operations\":[{\"key\":\"save\",\"name\":\"Save\",\"type\":\"save\",\"id\":\"op1\"},"
            + "{\"key\":\"unsubmit\",\"name\":\"Unsubmit\",\"type\":\"unsubmit\",\"id\":\"op2\"}]}")));
        try {
            String text = ConsoleRun.text(ConsoleRun.run("open wf_extitf_operation entityId=er_loan", "click btnok",
                "row operationlist 0", "row operationlist_withdraw 1", "click btnok"));
            // Row 1 of the withdraw grid holds the second operation, unsubmit, so both grids list
            // the operations in the entity's order.
            assertTrue(text.contains("setValue operationcode_withdraw unsubmit 1"), text);
            // The first OK, pressed before any row is chosen, is answered with the
            // choose-an-operation tip.
            assertTrue(text.contains("showTipNotification 请选择操作。"), text);
            // The returned pair carries both the key and the name of each chosen operation.
            assertTrue(text.endsWith("returnDataToParent {\"forward\":\"save\",\"forwardName\":\"Save\",\"withdraw\":\"unsubmit\","
                + "\"withdrawName\":\"Unsubmit\"}\nclose"), text);
        } finally {
            MemoryStore.table("bos_entityobject").clear();
        }
    }
}
