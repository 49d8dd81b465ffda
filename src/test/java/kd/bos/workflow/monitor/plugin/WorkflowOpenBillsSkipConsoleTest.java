/*
 * Drives the wf_openbills page through ConsoleRun against in-memory rows to check its jump action
 * from start to finish. The test seeds three rows: a bill-form metadata row, an execution on
 * audit1 and a process definition whose model JSON lists the nodes. The console script then opens
 * the page, presses skip, picks the dialog's first row, sets a reason and confirms. The captured
 * text must show the dialog's parameters and the closing sequence, and the stored execution must
 * have moved to audit2.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The execution-info page's "jump": the instance jumps to the node chosen in the dialog and the page closes. */
class WorkflowOpenBillsSkipConsoleTest {

    /**
     * Model with four shapes in this order: start, audit1, audit2, end; selecting the dialog's row
     * 0 leaves the execution on audit2, so audit2 is that first row here.
     */
    private static final String MODEL = "{\"properties\":{\"process_id\":\"p1\"},\"childShapes\":["
        + "{\"resourceId\":\"start\",\"stencil\":{\"id\":\"StartNoneEvent\"},\"properties\":{\"name\":\"Start\"}},"
        + "{\"resourceId\":\"audit1\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Manager\"}},"
        + "{\"resourceId\":\"audit2\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Finance\"}},"
        + "{\"resourceId\":\"end\",\"stencil\":{\"id\":\"EndNoneEvent\"},\"properties\":{\"name\":\"End\"}}]}";

    /**
     * Builds a row from the JSON text and saves it under the entity; nothing in this test removes
     * it afterwards.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void jumpsTheInstanceAndCloses() throws Exception {
        // Registers er_9941, the formId and entityNumber passed to the page, as a bill-form model.
        row("bos_formmeta", "{\"id\":9941,\"number\":\"er_9941\",\"modeltype\":\"BillFormModel\"}");
        // An id beyond int range stays a long when the dialog's parameters pass through JSON.
        row("wf_execution", "{\"id\":3000009942,\"processinstanceid\":3000009942,\"processdefinitionid\":9943,\"activityid\":\"audit1\"}");
        JSONObject definition = new JSONObject();
        definition.put("id", 9943);
        definition.put("modeljson", MODEL);
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition", definition));

        // Steps run in order: open the page with the instance parameters, press skip, show the
        // dialog, select row 0, set the multilingual reason, confirm, and close the dialog;
        // procInstId is quoted text while rowId is bare.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_openbills formId=er_9941 pkId=5001 entityNumber=er_9941 businessKey='5001' "
            + "procInstId=\"3000009942\" BillFormId=wf_execution rowId=3000009942 type=toApply", "item skip", "shown",
            "invoke entryentity selectRows 0", "set reason {\"zh_CN\":\"redo\"}", "click btnok", "close"));
        // procInstIds and executionId come back as the number 3000009942, not as text, and the
        // callback key ties the dialog's result to this page.
        assertTrue(text.contains("showForm wf_skipnode {\"procInstIds\":[3000009942],\"executionId\":3000009942} callback=wf_skipnode"), text);
        // After the dialog closes, the page shows the jump-success notice and then closes itself,
        // so these three lines must end the output.
        assertTrue(text.endsWith("close\nshowSuccessNotification 跳转成功。\nclose"), text);
        // The long literal matches the stored id; the execution has moved from audit1 to audit2.
        assertEquals("audit2", MemoryStore.findById("wf_execution", 3000009942L).getString("activityid"));
    }
}
