/*
 * Calls the batch job directly, as the scheduler would, through a run helper that builds the
 * parameter map and returns the custom data the job leaves behind. One pass revokes suspension
 * over a mix of ids. Another pass activates over a dead-letter job and a missing id. Each pass
 * checks the error messages and the rows afterwards.
 */
package kd.bos.workflow.monitor.plugin.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.stub.store.MemoryStore;

/** The batch job (run by class name as the scheduler does) re-activates exception flows or revokes the suspension of process instances. */
class BatchRevokeSuspendProcessTaskTest {

    /**
     * Instantiates the job by class name with the no-argument constructor; totalSize is the number
     * of ids passed.
     */
    private static Map<String, Object> run(String operateType, Long... ids) throws Exception {
        BatchRevokeSuspendProcessTask task = (BatchRevokeSuspendProcessTask) Class
            .forName("kd.bos.workflow.monitor.plugin.task.BatchRevokeSuspendProcessTask").getDeclaredConstructor().newInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("pkIdList", Arrays.asList(ids));
        params.put("operateType", operateType);
        params.put("totalSize", ids.length);
        task.execute(RequestContext.get(), params);
        return task.getCustomData();
    }

    @Test
    void revokesOrActivatesAndReportsFailures() throws Exception {
        MemoryStore.save("wf_execution", MemoryStore.fromJson("wf_execution", JSON.parseObject("{\"id\":9101,\"suspensionstate\":\"2\"}")));
        // handlestate ISRUNNING makes the job skip this row with a running-instance message and
        // leave it suspended.
        MemoryStore.save("wf_execution", MemoryStore.fromJson("wf_execution", JSON.parseObject("{\"id\":9102,\"suspensionstate\":\"2\",\"handlestate\":\"ISRUNNING\"}")));

        // Three ids: 9101 succeeds, 9102 is running and 9103 has no row; the errors keep the id
        // order.
        Map<String, Object> result = run("revokeSuspend", 9101L, 9102L, 9103L);
        assertEquals(List.of("流程实例运行中（ID:9102），暂无法操作，请稍后重试。", "流程实例已删除（ID:9103），请刷新列表。"), result.get("errorList"));
        assertEquals(3, result.get("totalSize"));
        // On success, suspensionstate goes from 2 to 1.
        assertEquals("1", MemoryStore.findById("wf_execution", 9101L).getString("suspensionstate"));
        assertEquals("2", MemoryStore.findById("wf_execution", 9102L).getString("suspensionstate"));

        MemoryStore.save("wf_deadletterjob", MemoryStore.fromJson("wf_deadletterjob", JSON.parseObject("{\"id\":9104}")));
        // In active mode the dead-letter row 9104 is consumed and deleted, while 9103 gives the
        // activation-failure message.
        result = run("active", 9104L, 9103L);
        assertEquals(List.of("流程激活失败（ID:9103）。"), result.get("errorList"));
        assertEquals(null, MemoryStore.findById("wf_deadletterjob", 9104L));
    }
}
