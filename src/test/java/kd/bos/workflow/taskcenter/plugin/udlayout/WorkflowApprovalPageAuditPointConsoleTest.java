/*
 * Starts a fresh launcher for each test and adds a manual-check audit point to a to-do whose page
 * is the audit-point tile layout. It then runs a script that submits twice: once with the item
 * unmarked, and once after marking row 0 as approve. The assertions read the view output for the
 * title and the blocking tip, and read the store for the saved check result and assignee.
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

/** User-defined layout audit points: an unchecked manual item blocks the submit; once checked the result is stored and the task approved. */
class WorkflowApprovalPageAuditPointConsoleTest {
    /**
     * Shared by the setup and teardown methods, and created anew for each test.
     */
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

    @Test
    void uncheckedManualItemBlocksTheSubmitUntilChecked() throws Exception {
        DynamicObject task = MemoryStore.findById("wf_task", 100000700001L);
        task.set("processingpage", "wf_approvalpage_udtileauditpoint");
        task.set("auditpointtitle", "Before you approve");
        // needmark makes this manual item one that must be marked before a submit; its id 960003
        // is read back by the final asserts.
        MemoryStore.save("wf_auditpointinstance", MemoryStore.fromJson("wf_auditpointinstance", JSONObject.parseObject(
            "{\"id\":960003,\"taskid\":100000700001,\"type\":\"manualchecks\",\"displayname\":{\"zh_CN\":\"Invoice\"},\"needmark\":true}")));
        ViewOut.clear();
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_udtileauditpoint taskId=100000700001\n"
            + "set msg_approval {\"zh_CN\":\"Fine\"}\nclick submit_button\nrow entryentity_auditpoint 0\n"
            + "set combo_ispass approve 0\nclick submit_button\nquit\n")));
        List<String> lines = ViewOut.lines();
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setText auditpoints_title Before you approve")), lines.toString());
        // The first submit yields this tip, which names the item by its display name.
        assertTrue(lines.stream().anyMatch(l -> l.contains("请标注审批要点手动检查项“Invoice ”的检查结果。")), lines.toString());
        // Only the second submit, made after row 0's combo is set to approve, closes the page.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        assertEquals("approve", MemoryStore.findById("wf_auditpointinstance", 960003L).getString("checkresult"));
        // The assignee is 1001, the user the script acts as.
        assertEquals(1001L, MemoryStore.findById("wf_auditpointinstance", 960003L).getLong("assigneeid"));
    }
}
