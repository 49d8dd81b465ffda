/*
 * Checks which templates the list lets you delete. One is enabled, one is referenced as the parent
 * of another, and one is free. Each is deleted in turn, only the free one gets the confirm, and
 * the stored rows are checked afterwards.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Deleting process templates from their list: enabled and referenced ones are kept, a free one goes after the confirm. */
class WorkflowProcTemplateListConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_proctemplate").clear();
    }

    @Test
    void deletesOnlyFreeTemplates() throws Exception {
        // TPL1 is enabled; TPL2 is disabled but referenced as parentid by TPL3; TPL3 is disabled
        // and nothing references it.
        row("{\"id\":1,\"number\":\"TPL1\",\"enable\":true}");
        row("{\"id\":2,\"number\":\"TPL2\",\"enable\":false}");
        row("{\"id\":3,\"number\":\"TPL3\",\"enable\":false,\"parentid\":2}");
        // The confirm follows only the third delete, because the first two are refused before any
        // confirm is asked.
        List<String> lines = ConsoleRun.run("open wf_proctemplate_list", "select 1", "op delete", "select 2", "op delete",
            "select 3", "op delete", "confirm delete Yes");
        assertTrue(ConsoleRun.has(lines, "showTipNotification 编码为“TPL1”的流程模板已启用，不能删除。"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "showTipNotification 编码为“TPL2”的流程模板已被其他流程或流程模板引用，不能删除。"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 删除成功。"), lines.toString());
        // After the confirm, TPL3 is gone while the referenced TPL2 is still stored.
        assertNull(MemoryStore.findById("wf_proctemplate", 3L));
        assertNotNull(MemoryStore.findById("wf_proctemplate", 2L));
    }

    private static void row(String json) {
        MemoryStore.save("wf_proctemplate", MemoryStore.fromJson("wf_proctemplate", JSONObject.parseObject(json)));
    }
}
