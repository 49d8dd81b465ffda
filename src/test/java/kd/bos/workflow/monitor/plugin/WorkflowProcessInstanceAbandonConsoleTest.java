/*
 * Checks force-termination of two ticked instances from the monitor, one of which is marked as
 * running and must fail. The abandon option callback returns a reason, and the monitor launches
 * BatchAbandonTask through the task-progress form. It then shows the failure-tips form and
 * refreshes. 9041 leaves wf_execution and appears in wf_hiprocinst with the reason as its delete
 * reason, while 9042 stays.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The instance monitor force-terminates the ticked instances through the batch abandon job and lists the ones that failed. */
class WorkflowProcessInstanceAbandonConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void abandonsThroughTheJobAndShowsFailures() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M3RG6213GO\",\"entity\":\"wf_execution\"}");
        row("wf_execution", "{\"id\":9041,\"billno\":\"B-9041\",\"rootprocessinstanceid\":9041,\"processinstanceid\":9041}");
        // handlestate ISRUNNING makes this instance fail, and it is reported in the tips by its
        // bill number B-9042.
        row("wf_execution", "{\"id\":9042,\"billno\":\"B-9042\",\"rootprocessinstanceid\":9042,\"processinstanceid\":9042,\"handlestate\":\"ISRUNNING\"}");

        // The callback line feeds the option dialog's return value, a multilingual reason,
        // straight back to the monitor.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9041 9042", "item feiqi",
            "callback wf_adminabandon_option {\"abandonMessage\":{\"zh_CN\":\"stop\"}}"));
        assertTrue(text.contains("showForm sch_taskprogress {\"taskClassname\":\"kd.bos.workflow.monitor.plugin.task.BatchAbandonTask\""), text);
        // The failure list is a JSON string nested inside the form parameters, which is why its
        // quotes are escaped twice.
        assertTrue(text.contains("showForm wf_errorabondontips {\"errorAbandonVo\":\"{\\\"errorAbandonProcesses\\\":[{\\\"billNo\\\":\\\"B-9042\\\""), text);
        assertTrue(text.endsWith("refresh"), text);
        assertNull(MemoryStore.findById("wf_execution", 9041L));
        assertEquals("stop", MemoryStore.findById("wf_hiprocinst", 9041L).getString("deletereason"));
        assertTrue(MemoryStore.findById("wf_execution", 9042L) != null);
    }
}
