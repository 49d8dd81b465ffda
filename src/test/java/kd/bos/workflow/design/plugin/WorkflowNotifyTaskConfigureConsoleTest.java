/*
 * Opens a notify task's panel through the designer's change event, then drives the panel's bill
 * picker and message tab. The audit node before it is tied to form meta F1, whose number
 * er_expense is what the picker must offer. The picked bill's number must end up in the notify
 * node's properties.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;

/** The notify task's panel (selecting the node opens it): the bill picker offers the bills of the nodes before it, the picked one lands in the node, the message tab loads. */
class WorkflowNotifyTaskConfigureConsoleTest {

    @Test
    void billOfThePrecedingNodeIsOfferedAndThePickedOneKept() throws Exception {
        // Maps entity id F1 to number er_expense; the panel turns the preceding node's entityId
        // into NodeEntityNumbers through this row.
        MemoryStore.save("bos_formmeta", MemoryStore.fromJson("bos_formmeta", JSON.parseObject("{\"id\":\"F1\",\"number\":\"er_expense\"}")));
        try (DesignerConsole designer = new DesignerConsole(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "notify"),
            DesignerConsole.node("notify", "NotifyTask", "Inform")).replace("'name':'Manager'", "'name':'Manager','entityId':'F1'"))) {
            // Selecting the notify node only asks for the panel; the next run opens it with the
            // same parameters.
            List<String> lines = designer.run("invoke workflowdesigner change ide_workflowdesigner NotifyTask notify {}");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_notifytask_configure {\"itemId\":\"notify\"")), lines.toString());
            lines = designer.run(
                "open wf_notifytask_configure itemId=notify stencil_type=NotifyTask designer_formId=ide_workflowdesigner model_type=WorkflowModel",
                "click entrybill", "callback entrybill {\"id\":\"er_trip\",\"name\":\"Trip\",\"number\":\"er_trip\"}", "tab tabap msgtab");
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_bill_list {\"NodeEntityNumbers\":[\"er_expense\"]}")
                && l.endsWith("callback=entrybill")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue entrybill Trip")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_msgnotify_configure") && l.endsWith("callback=task_msg_panel")),
                lines.toString());
            // The node keeps the picked bill's number, while the field shows its name, Trip.
            assertEquals("er_trip", DesignerNode.props(designer, "notify").get("entityNumber"));
        } finally {
            MemoryStore.table("bos_formmeta").clear();
        }
    }
}
