/*
 * Stores two trip-request bills and an execution row for bill 8302, then opens the list. Edit with
 * no selected row shows a tip. After row 1 is selected, Edit opens bill 8302 and the flowchart
 * button opens on execution 9302. The forms shown are read from the current view, and the rows the
 * test added are removed afterwards.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.form.FormShowParameter;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The trip-request list shows the stored bills; edit wants a row, then opens it; the flowchart opens on its instance. */
class WorkflowTripReqListConsoleTest {

    @Test
    void listsBillsAndOpensTheSelectedOneAndItsFlowchart() {
        MemoryStore.save("wf_tripreqbill_edit", MemoryStore.fromJson("wf_tripreqbill_edit", JSON.parseObject(
            "{\"id\":\"8301\",\"billno\":\"TR-8301\",\"applier\":\"Li\",\"reason\":\"Visit\"}")));
        MemoryStore.save("wf_tripreqbill_edit", MemoryStore.fromJson("wf_tripreqbill_edit", JSON.parseObject(
            "{\"id\":\"8302\",\"billno\":\"TR-8302\",\"applier\":\"Wang\",\"reason\":\"Fair\"}")));
        // Execution 9302 has businesskey 8302, which links the second bill to its process
        // instance.
        MemoryStore.save("wf_execution", MemoryStore.fromJson("wf_execution", JSON.parseObject(
            "{\"id\":9302,\"businesskey\":\"8302\"}")));
        try {
            Launcher launcher = new Launcher();
            ViewOut.clear();
            // The first editap runs with no row selected and must show only a tip. The second runs
            // with row 1, bill TR-8302, selected.
            for (String c : new String[] {"open wf_tripreqbill", "click editap", "row entryentity 1", "click editap"}) {
                launcher.getConsole().execute(c);
            }
            // The list is read before viewFlowchart, so index 0 is the bill editor. Index 1 is the
            // flowchart the next click opens.
            List<FormShowParameter> shown = launcher.getConsole().current().getShownForms();
            BillShowParameter edit = (BillShowParameter) shown.get(0);
            launcher.getConsole().execute("click viewFlowchart");
            String text = String.join("\n", ViewOut.lines());
            assertTrue(text.contains("setValue applynumber TR-8302 1"), text);
            assertTrue(text.contains("showTipNotification 请选择要执行的数据。"), text);
            assertEquals("wf_tripreqbill_edit", edit.getFormId());
            assertEquals("8302", edit.getPkId());
            // procInstId is found from the selected bill's id through the execution's businesskey,
            // 8302 to 9302.
            assertEquals(9302L, shown.get(1).getClientParams().get("procInstId"), text);
        } finally {
            MemoryStore.table("wf_tripreqbill_edit").clear();
            // Only the execution the test added is removed, so other rows in wf_execution stay.
            MemoryStore.table("wf_execution").removeIf(r -> Long.valueOf(9302).equals(r.getPkValue()));
        }
    }
}
