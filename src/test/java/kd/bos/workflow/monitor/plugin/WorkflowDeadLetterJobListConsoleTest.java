/*
 * Checks re-activation on the exception-flow list. A selection of a few rows is handled directly
 * and reports each result. A selection of more than ten goes through the batch callback. Both
 * paths remove the rows they re-activate.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The exception-flow list re-activates a few flows at once and more than ten through the batch job. */
class WorkflowDeadLetterJobListConsoleTest {

    @Test
    void reactivatesDirectlyOrThroughTheJob() throws Exception {
        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission",
            JSON.parseObject("{\"user\":\"1001\",\"permitem\":\"/8M3MNJNJZE5\",\"entity\":\"wf_deadletterjob\"}")));
        // Saves 1411 to 1422, twelve rows. `many` collects 1412 to 1422, eleven ids,
        // comma-separated with no leading comma.
        StringBuilder many = new StringBuilder();
        for (long id = 1411; id <= 1422; id++) {
            MemoryStore.save("wf_deadletterjob", MemoryStore.fromJson("wf_deadletterjob", JSON.parseObject("{\"id\":" + id + "}")));
            if (id > 1411) {
                many.append(many.length() == 0 ? "" : ",").append(id);
            }
        }
        // 1409 has no saved row. With 1411 and 1409 selected, the message reports "1/2" and names
        // 1409.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_deadletterjob_list selectedRows=1411,1409", "item baractivate"));
        assertTrue(text.contains("showMessage 激活流程: 1/2 1409:"), text);

        text = ConsoleRun.text(ConsoleRun.run("open wf_deadletterjob_list selectedRows=" + many, "item baractivate"));
        // Eleven ids go through `reactiveCallbackTask` and end with the batch-success
        // notification.
        assertTrue(text.contains("callback=reactiveCallbackTask\nshowSuccessNotification 批量激活成功。"), text);
        // Afterwards no row between 1411 and 1422 is left: 1411 was removed by the direct path and
        // 1412 to 1422 by the batch.
        assertEquals(0, MemoryStore.find("wf_deadletterjob", new QFilter[] {new QFilter("id", ">", 1410L), new QFilter("id", "<", 1423L)}).size());
    }
}
