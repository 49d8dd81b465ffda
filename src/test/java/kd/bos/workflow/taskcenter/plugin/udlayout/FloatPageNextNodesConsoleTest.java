/*
 * Stores a two-node process model as process definition 100000950001 and points task 100000700001
 * at the float page. It clicks the label that shows the next node, then the button for all next
 * nodes. It checks that the next node and its handler name are shown, that the label is hidden,
 * and that the all-next-nodes form opens for the process instance. The launcher and store are set
 * up and cleared inside the test.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The float layout: the user shows the next node and its handlers, and opens all possible next nodes. */
class FloatPageNextNodesConsoleTest {
    /**
     * The model is AuditTask1 (Manager, with Consent as the default and Reject) leading over flow1
     * to AuditTask2 (Finance), whose participant is person 1002. The test expects the seeded task
     * to sit at AuditTask1, so the next node is Finance.
     */
    private static final String MODEL = "{\"properties\":{\"process_id\":\"p1\"},\"childShapes\":["
        + "{\"resourceId\":\"AuditTask1\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Manager\","
        + "\"decisionOptions\":[{\"number\":\"Consent\",\"name\":\"Approve\",\"auditType\":\"approve\",\"defaultDecision\":true},"
        + "{\"number\":\"Reject\",\"name\":\"Reject\",\"auditType\":\"reject\"}]}},"
        + "{\"resourceId\":\"AuditTask2\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Finance\","
        + "\"participant\":{\"participant\":[{\"type\":\"person\",\"value\":\"1002\"}]}}},"
        + "{\"resourceId\":\"flow1\",\"stencil\":{\"id\":\"SequenceFlow\"},\"source\":{\"resourceId\":\"AuditTask1\"},"
        + "\"target\":{\"resourceId\":\"AuditTask2\"},\"properties\":{}}]}";

    @Test
    void showsTheNextNodeAndOpensAllNextNodes() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            MemoryStore.findById("wf_task", 100000700001L).set("processingpage", "wf_approvalpage_udfloat");
            // A new row is filled in and saved because no seeded definition with this id holds the
            // model.
            DynamicObject definition = MemoryStore.newRow("wf_processdefinition");
            definition.set("id", 100000950001L);
            definition.set("modeljson", MODEL);
            MemoryStore.save("wf_processdefinition", definition);
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n", "open wf_approvalpage_udfloat taskId=100000700001",
                "click show_next_node_lable", "click viewallnextnodes", "quit"))));
            List<String> lines = ViewOut.lines();
            // The next-node text joins the node name and the handler's display name with a
            // full-width colon. The label that revealed it is hidden afterwards.
            assertTrue(has(lines, "setValue nextnode Finance：Team Lead") && has(lines, "setVisible false [show_next_node_lable]"), lines.toString());
            // The all-next-nodes form must be the last output, and it receives the process
            // instance id as a string.
            assertTrue(lines.get(lines.size() - 1).contains("showForm wf_approvalpage_allnextno ")
                && lines.get(lines.size() - 1).contains("\"processInstanceId\":\"100000900001\""), lines.toString());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
