/*
 * Runs the operation picker on a bare launcher, with no designer, against an entity row in the
 * in-memory store. Opening fills one FCode row per stored operation, in stored order, with submit
 * given as the selected value. Clicking OK returns that row to the parent without any further
 * selection.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The entity-operation picker lists the operations of the node's entity, preselects the given one and returns the chosen row. */
class WorkflowOperateEntityConsoleTest {

    @Test
    void listsTheEntitysOperationsAndReturnsTheSelectedOne() {
        // Two operations, save then submit; the picker finds them through the entityId passed in
        // nodeProperties.
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject", JSON.parseObject("{\"id\":\"er_expense\","
            + "\"operations\":[{\"key\":\"save\",\"name\":\"Save\",\"type\":\"save\",\"id\":\"op1\"},"
            + "{\"key\":\"submit\",\"name\":\"Submit\",\"type\":\"submit\",\"id\":\"op2\"}]}")));
        try {
            Launcher launcher = new Launcher();
            // ViewOut gathers output across commands, so it is cleared before each one to read
            // only that command's lines.
            ViewOut.clear();
            launcher.getConsole().execute("open wf_formoperation context={\"nodeProperties\":{\"entityId\":\"er_expense\"}} selectValues=submit");
            List<String> opened = ViewOut.lines();
            assertTrue(opened.stream().anyMatch(l -> l.endsWith("setValue FCode save 0"))
                && opened.stream().anyMatch(l -> l.endsWith("setValue FCode submit 1")), opened.toString());
            ViewOut.clear();
            launcher.getConsole().execute("click btnok");
            List<String> closed = ViewOut.lines();
            assertTrue(closed.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("\"number\":\"submit\"")), closed.toString());
        } finally {
            MemoryStore.table("bos_entityobject").clear();
        }
    }
}
