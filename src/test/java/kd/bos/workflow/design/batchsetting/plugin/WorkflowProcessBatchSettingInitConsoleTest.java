/*
 * Removes the batch-setting initialization mark from wf_confcenter and runs the process list in
 * its own data folder. It answers Yes to the initialization confirm and feeds the selection
 * callback. It then checks the completion notice and that exactly one process info row exists for
 * definition 1961.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The process batch-setting list finds process definitions not yet initialized and, once the user agrees, initializes them in a job. */
class WorkflowProcessBatchSettingInitConsoleTest {

    @Test
    void uninitializedDefinitionsAreInitializedAfterConfirming() throws Exception {
        // Not yet marked initialized in the configuration center (an earlier list opened with nothing to initialize marks it).
        MemoryStore.delete("wf_confcenter", new QFilter[] {new QFilter("key", "=", "workflow.initialize.batchSetting")});
        // The initial_select callback carries the ongoing flag and language that initialization
        // goes on with.
        List<String> lines = ConsoleRun.runIn("WorkflowProcessBatchSettingInitConsoleTest", "open wf_processinfo", "confirm initialization Yes",
            "callback initial_select {\"ongoing\":true,\"language\":\"zh_CN\"}");
        // The prompt must carry the initialization callback id that the Yes answer is sent to.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showConfirm 系统检测到有未初始化的数据，是否开始初始化？") && l.endsWith("callback=initialization")),
            lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 数据初始化完成。")), lines.toString());
        // Exactly one row for definition 1961, so initialization creates it once.
        assertEquals(1, MemoryStore.find("wf_processinfo", new QFilter[] {new QFilter("procdefid", "=", 1961L)}).size());
    }
}
