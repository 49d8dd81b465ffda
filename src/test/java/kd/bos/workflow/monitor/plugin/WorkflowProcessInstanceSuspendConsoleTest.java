package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The instance monitor suspends instances and revokes their suspension; a busy instance is not offered for abandon. */
class WorkflowProcessInstanceSuspendConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    private static String state(long id) {
        return MemoryStore.findById("wf_execution", id).getString("suspensionstate");
    }

    @Test
    void suspendAfterTheConfirmMarksTheInstanceSuspended() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"0YS1GTBP53D6\",\"entity\":\"wf_execution\"}");
        row("wf_execution", "{\"id\":9071,\"processinstanceid\":9071,\"suspensionstate\":\"1\"}");
        row("wf_execution", "{\"id\":9072,\"processinstanceid\":9071,\"activityid\":\"audit\",\"suspensionstate\":\"1\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9071", "item suspend", "confirm suspend Yes"));
        assertTrue(text.contains("callback=suspend"), text);
        assertTrue(text.contains("showSuccessNotification 流程挂起成功。"), text);
        assertEquals("2", state(9071L));
        assertEquals("2", state(9072L));
    }

    @Test
    void revokeSuspendMakesTheInstanceActive() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M3MNJNJZE5\",\"entity\":\"wf_execution\"}");
        row("wf_execution", "{\"id\":9073,\"processinstanceid\":9073,\"suspensionstate\":\"2\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9073", "item barrevokesuspend"));
        assertTrue(text.contains("showSuccessNotification 流程撤销挂起已成功。"), text);
        assertEquals("1", state(9073L));
    }

    @Test
    void revokeSuspendOfElevenInstancesRunsAsABatchJob() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M3MNJNJZE5\",\"entity\":\"wf_execution\"}");
        StringBuilder select = new StringBuilder("select");
        for (long id = 9081; id <= 9091; id++) {
            row("wf_execution", "{\"id\":" + id + ",\"processinstanceid\":" + id + ",\"suspensionstate\":\"2\"}");
            select.append(' ').append(id);
        }

        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", select.toString(), "item barrevokesuspend"));
        assertTrue(text.contains("BatchRevokeSuspendProcessTask"), text);
        assertTrue(text.contains("showSuccessNotification 批量撤销挂起成功。"), text);
        assertEquals("1", state(9081L));
        assertEquals("1", state(9091L));
    }

    @Test
    void abandonOfARunningInstanceStopsWithATip() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"/8M3RG6213GO\",\"entity\":\"wf_execution\"}");
        row("wf_execution", "{\"id\":9074,\"processinstanceid\":9074,\"handlestate\":\"ISRUNNING\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_execution", "select 9074", "item feiqi"));
        assertTrue(text.endsWith("showTipNotification 流程实例运行中，暂无法操作，请稍后重试。"), text);
        assertFalse(text.contains("wf_adminabandon_option"), text);
    }
}
