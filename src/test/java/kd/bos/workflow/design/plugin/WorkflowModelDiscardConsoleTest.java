/*
 * Runs the model list against the data folder named after the test class, discards model 1001
 * after confirming, and lists again. The stored row is read before the store is cleared, and all
 * checks run afterwards on the captured lines and row.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Discarding a model on the model list marks it discarded and keeps the rest of its row (the update writes only that column), so it stays listed. */
class WorkflowModelDiscardConsoleTest {

    @Test
    void discardKeepsTheModelsOtherColumns() throws Exception {
        // Starts from an empty store, so only the data folder's rows are present.
        MemoryStore.clear();
        List<String> lines = ConsoleRun.runIn("WorkflowModelDiscardConsoleTest", "open wf_model", "select 1001", "item discard",
            "confirm discard Yes", "list");
        DynamicObject model = MemoryStore.findById("wf_model", 1001L);
        // The store is cleared before the asserts, so a failing check cannot leave rows behind for
        // later tests.
        MemoryStore.clear();
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 废弃成功。") && lines.get(lines.size() - 1).endsWith("rows 1"), lines.toString());
        // number and bpmnxmlid keep their seeded values while discard turns true.
        assertEquals("Proc_leave|2001|true", model.getString("number") + "|" + model.get("bpmnxmlid") + "|" + model.get("discard"));
    }
}
