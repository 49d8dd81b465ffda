/*
 * Stores a process model whose first node lets the approver appoint the next node's handlers. It
 * points task 100000700001 at the tile page and makes every stored user an active one. It then
 * opens the handler picker, picks users 1001 and 1002, confirms, closes, and resets. The test
 * checks the label before and after the pick, the picker form and callback, and the reset button's
 * visibility.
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

/** The tile layout's "appoint next-node participants": the handler dialog for the next node, its picks shown, reset. */
class TileAppointNextNodeParticipantConsoleTest {
    /**
     * AuditTask1 carries the allowNextPersonSettingModel that enables appointing, with the scene
     * only and the way allow. AuditTask2 (Finance) has no participant, so its label starts with no
     * handlers.
     */
    private static final String MODEL = "{\"properties\":{\"process_id\":\"p1\"},\"childShapes\":["
        + "{\"resourceId\":\"AuditTask1\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Manager\","
        + "\"decisionOptions\":[{\"number\":\"Consent\",\"name\":\"Approve\",\"auditType\":\"approve\",\"defaultDecision\":true},"
        + "{\"number\":\"Reject\",\"name\":\"Reject\",\"auditType\":\"reject\"}],"
        + "\"allowNextPersonSettingModel\":{\"allowNextPersonWhenMatch\":true,"
        + "\"allowNextPersonSetting\":{\"allowNextPersonScene\":\"only\",\"allowNextPersonWayAssign\":\"allow\"}}}},"
        + "{\"resourceId\":\"AuditTask2\",\"stencil\":{\"id\":\"AuditTask\"},\"properties\":{\"name\":\"Finance\"}},"
        + "{\"resourceId\":\"flow1\",\"stencil\":{\"id\":\"SequenceFlow\"},\"source\":{\"resourceId\":\"AuditTask1\"},"
        + "\"target\":{\"resourceId\":\"AuditTask2\"},\"properties\":{}}]}";

    @Test
    void appointsTheNextNodesHandlersAndResetsThem() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            MemoryStore.findById("wf_task", 100000700001L).set("processingpage", "wf_approvalpage_udtile");
            DynamicObject definition = MemoryStore.newRow("wf_processdefinition");
            definition.set("id", 100000950001L);
            definition.set("modeljson", MODEL);
            MemoryStore.save("wf_processdefinition", definition);
            // A null filter returns every bos_user row. Each is given usertype 1 and not
            // forbidden, presumably so that all of them can be offered in the picker.
            MemoryStore.find("bos_user", null).forEach(u -> {
                u.set("usertype", "1");
                u.set("isforbidden", false);
            });
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n",
                "open wf_approvalpage_udtile taskId=100000700001", "click appointnextparticipant", "shown",
                "invoke billlistap listRowClick [1001,1002]", "click btnok", "close", "click reset", "quit"))));
            List<String> lines = ViewOut.lines();
            // Before any pick, the label shows only the node name, followed by 0.
            assertTrue(has(lines, "setValue label_nextnode Finance 0"), lines.toString());
            assertTrue(has(lines, "showForm wf_tasknodehandlerlistf7 ") && has(lines, "callback=returnPersonCallBack"), lines.toString());
            assertTrue(has(lines, "setVisible true [reset]"), lines.toString());
            // After the pick, the chosen users' names follow the node name, separated by commas
            // and followed by a space-semicolon.
            assertTrue(has(lines, "setValue label_nextnode Finance：Administrator,Team Lead ;  0"), lines.toString());
            // Reset must end the output by setting the next node id text back to AuditTask2 and
            // hiding the reset button again.
            assertTrue(lines.get(lines.size() - 2).endsWith("setValue nextnodeidtext AuditTask2 0")
                && lines.get(lines.size() - 1).endsWith("setVisible false [reset]"), lines.toString());
        } finally {
            MemoryStore.clear();
            launcher.stop();
        }
    }
}
