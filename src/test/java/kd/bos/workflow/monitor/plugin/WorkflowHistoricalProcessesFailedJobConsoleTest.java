/*
 * The historical-process list's failed-job item is gated by a query permission. Without it the
 * item gives a tip, and with it the item opens a list. The permission rows for the entity are
 * deleted before and after each test, so the first step always starts ungranted.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The historical-process list opens the failed Yunzhijia to-do jobs behind its query permission. */
class WorkflowHistoricalProcessesFailedJobConsoleTest {

    @BeforeEach
    @AfterEach
    void dropPermission() {
        MemoryStore.delete("perm_userpermission", new QFilter[] {new QFilter("entity", "=", "wf_historicalprocesses")});
    }

    @Test
    void opensTheFailedJobs() throws Exception {
        // With no permission row, only the no-query-permission tip is shown.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_historicalprocesses", "item handlefailedjob"));
        assertTrue(text.endsWith("showTipNotification 您没有“云之家异常待办”的“查询”权限。"), text);

        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission",
            JSON.parseObject("{\"user\":\"1001\",\"permitem\":\"47150e89000000ac\",\"entity\":\"wf_historicalprocesses\"}")));
        text = ConsoleRun.text(ConsoleRun.run("open wf_historicalprocesses", "item handlefailedjob"));
        // Once permitted, the item opens a `bos_list` with empty parameters.
        assertTrue(text.endsWith("showForm bos_list {} callback=null"), text);
    }
}
