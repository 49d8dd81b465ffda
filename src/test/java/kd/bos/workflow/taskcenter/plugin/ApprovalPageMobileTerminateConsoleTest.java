/*
 * Adds a terminate decision to task 100000700002 and drives it from the mobile approval page. item
 * terminate opens the deal page, and a callback carrying terminatemsg completes it. The test
 * expects a success notification, a close, a note count of zero and the task gone from wf_task.
 */
package kd.bos.workflow.taskcenter.plugin;

import static org.junit.jupiter.api.Assertions.assertNull;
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

/** Mobile approval page terminate: the terminate decision (under "disagree") opens the deal page; its message ends the task and closes the page, which then shows the task's notes. */
class ApprovalPageMobileTerminateConsoleTest {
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
    void terminateWithTheDealPagesMessage() throws Exception {
        DynamicObject task = MemoryStore.findById("wf_task", 100000700002L);
        // The console item and the callback use the lowercase key terminate, the same value as
        // auditType. The number is Terminate.
        DynamicObject terminate = MemoryStore.fromJson("wf_task_decision",
            JSONObject.parseObject("{\"number\":\"Terminate\",\"name\":\"Stop\",\"auditType\":\"terminate\"}"));
        // The decision joins the stored row's decisions collection with no save, so the page must
        // read that same row.
        task.getDynamicObjectCollection("decisions").add(terminate);
        ViewOut.clear();
        // The callback payload holds only terminatemsg, the message the deal page would return.
        launcher.getConsole().run(new BufferedReader(new StringReader("open wf_approvalpage_mob taskId=100000700002\n"
            + "item terminate\ncallback terminate {\"terminatemsg\":\"Duplicate_order\"}\nquit\n")));
        List<String> lines = ViewOut.lines();
        // The deal page call carries audit type terminate and replies to callback terminate.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_approvaldealpagemobile") && l.contains("\"auditType\":\"terminate\"")
            && l.endsWith("callback=terminate")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 终止成功。")), lines.toString());
        // Any line ending in "] close" passes, because the note count is still written after the
        // close.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("] close")), lines.toString());
        // The feedback count is refreshed with zero notes for this task.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setText labelap_feedbackcount 全部 0 条附加说明")), lines.toString());
        // The task row is removed once terminated.
        assertNull(MemoryStore.findById("wf_task", 100000700002L));
    }
}
