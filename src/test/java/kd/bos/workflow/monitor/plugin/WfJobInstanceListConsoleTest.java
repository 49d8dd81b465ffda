/*
 * Checks the job list's toolbar operations against the rows in `wf_job_inst`: retry, raising
 * priority, cancel and viewing a stack trace. Two helpers save a job row and read back its state.
 * Each operation acts on the rows selected just before it.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The timer-job list resets failed jobs, raises and cancels jobs through the job manager, and opens the stack trace of one job. */
class WfJobInstanceListConsoleTest {

    /**
     * Every job starts with priority 1, so one `priority_up` is expected to give exactly 2.
     */
    private static void job(long id, String state) {
        MemoryStore.save("wf_job_inst", MemoryStore.fromJson("wf_job_inst", JSON.parseObject("{\"id\":" + id + ",\"state\":\"" + state + "\",\"priority\":1}")));
    }

    private static String state(long id) {
        return MemoryStore.findById("wf_job_inst", id).getString("state");
    }

    @Test
    void drivesTheJobManager() throws Exception {
        job(9091, "failed");
        job(9092, "waiting");
        job(9093, "waiting");

        // Trace: 9091 (failed) and 9092 (waiting) are retried, 9093 is raised, 9092 is cancelled,
        // then the stack trace is asked for with two rows and again with 9091 alone.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_job_inst", "select 9091 9092", "op retry", "select 9093", "op priority_up",
            "select 9092", "op cancel", "select 9091 9092", "op view_stack_trace", "select 9091", "op view_stack_trace"));
        // The retry moved the failed 9091 back to waiting.
        assertEquals("waiting", state(9091));
        // The later cancel wins over the retry that 9092 also received.
        assertEquals("cancelled", state(9092));
        assertEquals("running", state(9093));
        assertEquals(2, MemoryStore.findById("wf_job_inst", 9093L).getInt("priority"));
        // With two rows selected, the stack-trace operation is refused with the one-row tip and
        // cancelled.
        assertTrue(text.contains("showTipNotification 只能选择一行。\noperationCancelled view_stack_trace"), text);
        // With one row selected, it opens the job form flagged `view_stack_trace` for that row's
        // id.
        assertTrue(text.endsWith("showForm wf_job_inst {\"view_stack_trace\":true,\"pkId\":9091} callback=null"), text);
    }
}
