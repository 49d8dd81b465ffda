/*
 * The exception-flow card copies the job's raw fields into display fields as text. A zero id is
 * shown as "-".
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The exception-flow card shows its ids as text, with "-" for an empty (0) id. */
class WorkflowDeadLetterJobConsoleTest {

    @Test
    void showsTheJobIdsAsText() throws Exception {
        // `executionid` is 0, so it takes the empty-id path, while the other ids are real numbers.
        MemoryStore.save("wf_deadletterjob", MemoryStore.fromJson("wf_deadletterjob", JSON.parseObject(
            "{\"id\":31,\"errortype\":\"timeout\",\"jobhandlertype\":\"async-continuation\",\"processinstanceid\":1234567,"
                + "\"executionid\":0,\"processdefinitionid\":88}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_deadletterjob pkId=31"));
        // Trace: `errortype` timeout goes to `errortypedisplay`, `jobhandlertype` to
        // `handlertype_show`, the row id 31 to `errid`, 1234567 and 88 unchanged, and 0 becomes
        // "-". `endsWith` also fixes this order as the last six values set.
        assertTrue(text.endsWith("setValue errortypedisplay timeout\nsetValue handlertype_show async-continuation\n"
            + "setValue errid 31\nsetValue proinstanceidshow 1234567\nsetValue executionidshow -\nsetValue procedefidshow 88"), text);
    }
}
