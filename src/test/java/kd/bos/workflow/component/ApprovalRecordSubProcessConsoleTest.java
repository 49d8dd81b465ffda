/*
 * Seeds two historical process rows and uses ConsoleRun to step from the sub-process to its parent
 * and back. It checks the two SHOW_APPROVALRECORD actions sent to the client.
 */
package kd.bos.workflow.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The approval record steps into a sub-process's records and back to its parent; a top-level process names no parent. */
class ApprovalRecordSubProcessConsoleTest {

    /**
     * Saves one row parsed from JSON into the given entity's table.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void walksBetweenSubAndParentProcess() throws Exception {
        row("wf_historicalprocesses", "{\"id\":9951,\"superProcessInstanceId\":\"9952\"}");
        // A superProcessInstanceId of "0" marks 9952 as top-level.
        row("wf_historicalprocesses", "{\"id\":9952,\"superProcessInstanceId\":\"0\"}");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_approvalrecord_host",
            "invoke approvalrecordap showChildProcessInfo {} \"9951\" \"\"", "invoke approvalrecordap backToParentProcess {} \"9952\""));
        // Stepping into 9951 sends its parent's id 9952. Going back to 9952 sends no
        // superProcInstId, because 9952 has no parent.
        assertTrue(text.endsWith("addAction SHOW_APPROVALRECORD {\"superProcInstId\":\"9952\",\"key\":\"approvalrecordap\"}\n"
            + "addAction SHOW_APPROVALRECORD {\"key\":\"approvalrecordap\"}"), text);
    }
}
