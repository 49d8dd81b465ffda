/*
 * Covers the instance monitor's jump and the button states of a business flow. The first test
 * seeds an execution on audit1 and a definition whose model names the nodes. It opens the skip
 * dialog, selects row 0, sets a reason and confirms. The dialog returns the chosen node, and the
 * monitor jumps the execution, notifies, clears the selection and refreshes. The second test
 * clicks a BizFlow row and expects abandon enabled and skip disabled.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The instance monitor's "jump": the node dialog opens for the selected instance on its node (named as in the model), and the chosen node comes back and the instance jumps to it; a business flow (its stored process type) is not jumped. */
class WorkflowProcessInstanceSkipConsoleTest {

    /**
     * Four shapes in order; the source combo shows audit1 by its model name Manager, and row 0 of
     * the target list resolves to audit2, named Finance.
     */
    private static final String MODEL = "{\"properties\":{\"process_id\":\"p1\"},\"childShapes\":["
        + "{\"resourceId\":\"start\",\"stencil\":{\"id\":\"StartNoneEvent\"},\"properties\":{\"name\":\"Start\"}},"
        + "{\"resourceId\":\"audit1\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Manager\"}},"
        + "{\"resourceId\":\"audit2\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Finance\"}},"
        + "{\"resourceId\":\"end\",\"stencil\":{\"id\":\"EndNoneEvent\"},\"properties\":{\"name\":\"End\"}}]}";

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void jumpsTheSelectedInstanceToTheChosenNode() throws Exception {
        // An id beyond int range stays a long when the dialog's parameters pass through JSON.
        row("wf_execution", "{\"id\":3000009851,\"processinstanceid\":3000009851,\"processdefinitionid\":9852,\"activityid\":\"audit1\"}");
        // Definition 9852 matches the execution's processdefinitionid; building it from a
        // JSONObject keeps the model JSON as one string field.
        JSONObject definition = new JSONObject();
        definition.put("id", 9852);
        definition.put("modeljson", MODEL);
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition", definition));

        // The script matches the bill page's jump, but here the monitor itself receives the
        // dialog's return when it closes.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 3000009851", "item skip", "shown",
            "invoke entryentity selectRows 0", "set reason {\"zh_CN\":\"redo\"}", "click btnok", "close"));
        assertTrue(text.contains("showForm wf_skipnode {\"procInstIds\":[3000009851],\"executionId\":3000009851} callback=wf_skipnode"), text);
        // Source node offered as id:name, with the name read from the model for audit1.
        assertTrue(text.contains("setComboItems srcnodeid [\"audit1:Manager\"]"), text);
        // The returned data holds the target id and name, the source id and the multilingual
        // reason.
        assertTrue(text.contains("returnDataToParent {\"name\":\"Finance\",\"reason\":{\"zh_CN\":\"redo\"},\"id\":\"audit2\",\"srcId\":\"audit1\"}"), text);
        // Unlike the bill page, the monitor stays open: it clears the selection and refreshes
        // after the success notice.
        assertTrue(text.endsWith("showSuccessNotification 跳转成功。\nclearSelection\nrefresh"), text);
        assertEquals("audit2", MemoryStore.findById("wf_execution", 3000009851L).getString("activityid"));
    }

    @Test
    void aBusinessFlowIsTerminatedAsABillNotJumped() throws Exception {
        row("wf_execution", "{\"id\":9861,\"processinstanceid\":9861,\"processtype\":\"BizFlow\"}");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9861", "invoke billlistap listRowClick [9861]"));
        // Deletes the row right after the run and before the assertions, so a failed assertion
        // still leaves the store without it.
        MemoryStore.delete("wf_execution", new kd.bos.orm.query.QFilter[] {new kd.bos.orm.query.QFilter("id", "=", 9861L)});
        // For a BizFlow row, the last two lines enable abandon and then disable skip.
        assertTrue(text.endsWith("setEnable true [abandonbill]\nsetEnable false [skip]"), text);
    }
}
