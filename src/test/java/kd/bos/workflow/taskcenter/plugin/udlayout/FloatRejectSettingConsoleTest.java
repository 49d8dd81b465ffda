/*
 * Gives task 100000700001 the float reject page and a second reject decision, RejectToStart. It
 * makes the existing reject decision a reject to the parent process's previous node. The script
 * submits Reject, which opens the reject setting dialog. There it switches to RejectToStart, picks
 * UserTask1 and confirms. The tests check the dialog, the reloaded node list, the returned choice
 * and the history row's reject target.
 */
package kd.bos.workflow.taskcenter.plugin.udlayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Float layout reject: with several reject targets the reject setting dialog opens; its choice (another reject decision reloads the nodes) goes into the reject. */
class FloatRejectSettingConsoleTest {
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.clear();
        launcher = new Launcher();
        launcher.start();
    }

    @AfterEach
    void stop() throws Exception {
        MemoryStore.clear();
        launcher.stop();
    }

    /**
     * Clears ViewOut, appends quit and returns only this script's output lines.
     */
    private List<String> run(String commands) throws Exception {
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader(commands + "\nquit\n")));
        return ViewOut.lines();
    }

    @Test
    void rejectOpensTheSettingDialogAndRejectsToTheChosenNode() throws Exception {
        DynamicObject task = MemoryStore.findById("wf_task", 100000700001L);
        task.set("processingpage", "wf_approvalpage_udfloatreject");
        // Index 1 is assumed to be the seeded reject decision. Index 0 is the default decision.
        task.getDynamicObjectCollection("decisions").get(1).set("decisionScene", "rejectToParentProcPreNode");
        // Adding a second reject decision makes the dialog necessary, because there is more than
        // one reject target.
        task.getDynamicObjectCollection("decisions").add(MemoryStore.fromJson("wf_task_decision",
            JSONObject.parseObject("{\"number\":\"RejectToStart\",\"name\":\"Back to start\",\"auditType\":\"reject\"}")));
        List<String> lines = run("open wf_approvalpage_udfloatreject taskId=100000700001\nset msg_approval {\"zh_CN\":\"Redo\"}\n"
            + "item Reject\nshown\nset rejectdecisioncombofield RejectToStart\nset rejectnodecombofield UserTask1\nclick confirm\nclose");
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_approvalpageud_reject") && l.contains("callback=rejectSetting")), lines.toString());
        // The node combo lists id:name pairs, here two possible reject nodes.
        assertTrue(lines.stream().anyMatch(l -> l.contains("setComboItems rejectnodecombofield [\"AuditTask0:Team lead review\",\"UserTask1:Submit\"]")), lines.toString());
        // If the value line is missing, orElse gives "" and indexOf gives -1, so the next check
        // fails instead of throwing.
        int changed = lines.indexOf(lines.stream().filter(l -> l.endsWith("setValue rejectdecisioncombofield RejectToStart")).findFirst().orElse(""));
        // Right after the decision changes, the node list must be reloaded on the very next output
        // line.
        assertTrue(changed > 0 && lines.get(changed + 1).contains("setComboItems rejectnodecombofield"), lines.toString());
        // The dialog returns the chosen decision number and node id, and nothing else.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("returnDataToParent {\"auditNumber\":\"RejectToStart\",\"rejectNode\":\"UserTask1\"}")), lines.toString());
        DynamicObject handled = MemoryStore.findById("wf_hitaskinst", 100000700001L);
        assertEquals("reject", handled.getString("handlestate"), lines.toString());
        // The chosen node, UserTask1, is recorded as the handled task's next node.
        assertEquals("UserTask1", handled.getString("nextnodeid"), lines.toString());
    }
}
