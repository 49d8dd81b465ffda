/*
 * Runs the enable task directly on two disabled settings, loading it by class name the way the
 * list starts it. It then reads the per-row results from the task's custom data and checks
 * progress and the store.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.stub.store.MemoryStore;

/** The batch job the delegation list starts by class name enables each setting and reports per row. */
class EnableDelegateSettingTaskTest {

    @Test
    void enablesEachSettingAndReportsTheResults() throws Exception {
        MemoryStore.save("wf_delegatesetting", MemoryStore.fromJson("wf_delegatesetting", JSON.parseObject("{\"id\":9201,\"enable\":\"0\",\"assignorid\":9203,\"trusteeid\":9204}")));
        MemoryStore.save("wf_delegatesetting", MemoryStore.fromJson("wf_delegatesetting", JSON.parseObject("{\"id\":9202,\"enable\":\"0\",\"assignorid\":9205,\"trusteeid\":9206}")));
        AbstractTask task = (AbstractTask) Class.forName("kd.bos.workflow.management.plugin.delegatesetting.EnableDelegateSettingTask")
            .getDeclaredConstructor().newInstance();
        Map<String, Object> params = new HashMap<>();
        params.put("delegateSettingDTOs", "[{\"id\":9201,\"assignorName\":\"Ann\",\"trusteeName\":\"Bob\"},"
            + "{\"id\":9202,\"assignorName\":\"Cid\",\"trusteeName\":\"Dan\"}]");
        // The settings arrive as one JSON string parameter. Each entry pairs a row id with the
        // names used in the report.
        task.execute(RequestContext.get(), params);

        // results is a JSON string in custom data with one entry per input row, in input order.
        // That is why entry 1 carries the second row's trustee name.
        JSONArray results = JSON.parseArray((String) task.getCustomData().get("results"));
        assertEquals(2, results.size());
        assertEquals(Boolean.TRUE, results.getJSONObject(0).getBoolean("success"));
        assertEquals("Dan", results.getJSONObject(1).getString("trusteeName"));
        // Progress 100 shows the task ran to its end.
        assertEquals(100, task.getProgress());
        // Checks the second row in the store, so enabling did not stop after the first row.
        assertEquals("1", MemoryStore.findById("wf_delegatesetting", 9202L).getString("enable"));
    }
}
