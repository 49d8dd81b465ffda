package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The instance flowchart's admin buttons act on the instance in the store. */
class WorkflowViewFlowchartAdminConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void abandonThroughTheOptionDialogEndsTheInstanceAndItsTasks() throws Exception {
        row("wf_execution", "{\"id\":5301,\"processinstanceid\":5301,\"rootprocessinstanceid\":5301}");
        row("wf_execution", "{\"id\":5302,\"processinstanceid\":5301,\"activityid\":\"audit\"}");
        row("wf_task", "{\"id\":705301,\"processinstanceid\":5301,\"activityid\":\"audit\"}");

        List<String> lines = ConsoleRun.run("open wf_designer_parent_page", "open wf_viewflowchart", "set procinstid \"5301\"",
            "item feiqi", "callback wf_adminabandon_option {\"abandonMessage\":{\"zh_CN\":\"stop\"}}");
        assertTrue(ConsoleRun.has(lines, "showForm wf_adminabandon_option {} callback=wf_adminabandon_option"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 强制终止成功。"), lines.toString());
        assertNull(MemoryStore.findById("wf_execution", 5301L));
        assertNull(MemoryStore.findById("wf_execution", 5302L));
        assertNull(MemoryStore.findById("wf_task", 705301L));
        assertEquals("stop", MemoryStore.findById("wf_hiprocinst", 5301L).getString("deletereason"));
    }

    @Test
    void suspendAfterTheConfirmMarksTheInstanceSuspended() throws Exception {
        row("wf_execution", "{\"id\":5311,\"processinstanceid\":5311,\"suspensionstate\":\"1\"}");

        List<String> lines = ConsoleRun.run("open wf_designer_parent_page", "open wf_viewflowchart", "set procinstid \"5311\"",
            "item suspend", "confirm suspend Yes");
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 流程挂起成功。"), lines.toString());
        assertEquals("2", MemoryStore.findById("wf_execution", 5311L).getString("suspensionstate"));
    }

    @Test
    void skipOnASuspendedInstanceJumpsOnceTheUserAgrees() throws Exception {
        row("wf_execution", "{\"id\":5321,\"processinstanceid\":5321,\"activityid\":\"audit\",\"suspensionstate\":\"2\"}");

        List<String> lines = ConsoleRun.run("open wf_designer_parent_page", "open wf_viewflowchart", "set procinstid \"5321\"",
            "item skip", "callback wf_skipnode {\"id\":\"end\",\"srcId\":\"audit\",\"reason\":{\"zh_CN\":\"late\"}}",
            "confirm jumpSuspend Yes");
        assertTrue(ConsoleRun.has(lines, "callback=jumpSuspend"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 跳转成功。"), lines.toString());
        assertEquals("end", MemoryStore.findById("wf_execution", 5321L).getString("activityid"));
    }
}
