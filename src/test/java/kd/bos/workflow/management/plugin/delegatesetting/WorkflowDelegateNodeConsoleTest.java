/*
 * Builds a process model JSON from shapes, saves it as definition 9151 and opens the
 * delegable-node picker on it. The picker must list the two AuditTask nodes as rows in order,
 * focus audit2 when it is passed as delegateNodeId, and return it on OK. Without a preset node, OK
 * only warns.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The delegable-node picker lists the audit nodes of the process definition, focuses the current one and returns it. */
class WorkflowDelegateNodeConsoleTest {

    /**
     * Builds one model shape from its id, stencil type, name, a 10-by-10 box starting at x, and
     * one outgoing flow when next is not null. For example, shape("audit1", "AuditTask",
     * "Manager", 20, "f2") spans x 20 to 30 and points to f2.
     */
    private static String shape(String id, String type, String name, int x, String next) {
        return "{\"resourceId\":\"" + id + "\",\"stencil\":{\"id\":\"" + type + "\"},\"properties\":{\"name\":\"" + name + "\"},"
            + "\"bounds\":{\"upperLeft\":{\"x\":" + x + ",\"y\":0},\"lowerRight\":{\"x\":" + (x + 10) + ",\"y\":10}}"
            + (next == null ? "" : ",\"outgoing\":[{\"resourceId\":\"" + next + "\"}]") + "}";
    }

    @Test
    void listsAuditNodesAndReturnsTheFocusedOne() throws Exception {
        // The start node leads through f1 to audit1, and f1 and f2 chain to audit2. Only the two
        // audit tasks should become rows.
        String model = "{\"properties\":{\"process_id\":\"p9151\"},\"childShapes\":[" + shape("start", "StartSignalEvent", "Start", 0, "f1") + ","
            + shape("audit1", "AuditTask", "Manager", 20, "f2") + "," + shape("audit2", "AuditTask", "Finance", 40, null) + ","
            + "{\"resourceId\":\"f1\",\"stencil\":{\"id\":\"SequenceFlow\"},\"target\":{\"resourceId\":\"audit1\"}},"
            + "{\"resourceId\":\"f2\",\"stencil\":{\"id\":\"SequenceFlow\"},\"target\":{\"resourceId\":\"audit2\"}}]}";
        // The model is stored as a JSON string inside modeljson, which is why toJSONString wraps
        // it.
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition",
            JSON.parseObject("{\"id\":9151,\"modeljson\":" + JSON.toJSONString(model) + "}")));

        String text = ConsoleRun.text(ConsoleRun.run("open wf_delegatenode procDefId=9151 delegateNodeId=audit2", "click btnok"));
        // Two entry rows are created, and row 0 holds audit1.
        assertTrue(text.contains("batchCreateNewEntryRow entryentity 2\nsetValue delegatenodeid audit1 0"), text);
        // Row 1 gets the node name as a zh_CN locale map.
        assertTrue(text.contains("setValue delegatenodename {\"zh_CN\":\"Finance\"} 1"), text);
        assertTrue(text.endsWith("returnDataToParent {\"delegatenodename\":{\"zh_CN\":\"Finance\"},\"delegatenodeid\":\"audit2\"}\nclose"), text);

        // With no delegateNodeId, no row is focused, so OK asks for a delegation node.
        text = ConsoleRun.text(ConsoleRun.run("open wf_delegatenode procDefId=9151", "click btnok"));
        assertTrue(text.endsWith("showTipNotification 请选择“委托节点”。"), text);
    }
}
