package kd.bos.workflow.taskcenter.plugin;

import static kd.bos.workflow.ConsoleRun.has;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The batch page on a to-do of the data folder (its id beyond int range, as the host's ids): the ticked task is grouped and approved. */
class BatchTaskHandleConsoleTest {

    @Test
    void batchPageSubmitsTheTickedTask() throws Exception {
        MemoryStore.clear();
        List<String> lines = ConsoleRun.runIn("BatchTaskHandleConsoleTest", "open wf_task", "select 7000000001", "item btnbatchtask", "shown",
            "select 800001", "item btnsubmit", "close");
        String state = MemoryStore.findById("wf_hitaskinst", 7000000001L).getString("handlestate");
        MemoryStore.clear();
        assertTrue(has(lines, "showForm wf_batchtask_handle {\"batchTaskIds\":\"7000000001\"")
            && lines.get(lines.size() - 1).endsWith("showSuccessNotification 批量审批成功。"), lines.toString());
        assertEquals("approve", state);
    }
}
