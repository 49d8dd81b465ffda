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
class WorkflowViewFlowchartAbandonConsoleTest {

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
}
