/*
 * Seeds three users and three disabled settings, and grants user 1001 a permission item on
 * wf_delegatesetting. One selected row is enabled in place. Two selected rows start
 * EnableDelegateSettingTask through the task progress form, and its enableDelegate callback
 * reports success. A fourth row with the same assignor and trustee as an already enabled row is
 * refused and stays disabled.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The delegation list enables one setting directly and several through the batch job, but not a second one the same as an enabled one. */
class WorkflowDelegateSettingListConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void enablesOneDirectlyAndManyThroughTheJob() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"4730fc5d000000ac\",\"entity\":\"wf_delegatesetting\"}");
        row("bos_user", "{\"id\":11,\"name\":\"Ann\",\"number\":\"u11\",\"enable\":true}");
        row("bos_user", "{\"id\":12,\"name\":\"Bob\",\"number\":\"u12\",\"enable\":true}");
        row("wf_delegatesetting", "{\"id\":9311,\"enable\":\"0\",\"assignorid\":11,\"trusteeid\":12}");
        row("bos_user", "{\"id\":13,\"name\":\"Cid\",\"number\":\"u13\",\"enable\":true}");
        row("wf_delegatesetting", "{\"id\":9312,\"enable\":\"0\",\"assignorid\":12,\"trusteeid\":13}");
        row("wf_delegatesetting", "{\"id\":9313,\"enable\":\"0\",\"assignorid\":11,\"trusteeid\":13}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_delegatesetting selectedRows=9311", "item enable"));
        // A single selected row needs no job, so the list reports success and refreshes.
        assertTrue(text.endsWith("showSuccessNotification 启用成功。\nrefresh"), text);
        assertEquals("1", MemoryStore.findById("wf_delegatesetting", 9311L).getString("enable"));

        // Two selected rows go through the background job instead of an in-place enable.
        text = ConsoleRun.text(ConsoleRun.run("open wf_delegatesetting selectedRows=9312,9313", "item enable"));
        assertTrue(text.contains("showForm sch_taskprogress {\"taskClassname\":\"kd.bos.workflow.management.plugin.delegatesetting.EnableDelegateSettingTask\""), text);
        // The success message follows the enableDelegate callback, and both rows are enabled
        // afterwards.
        assertTrue(text.contains("callback=enableDelegate\nshowSuccessNotification 启用成功。"), text);
        assertEquals("1", MemoryStore.findById("wf_delegatesetting", 9312L).getString("enable"));
        assertEquals("1", MemoryStore.findById("wf_delegatesetting", 9313L).getString("enable"));
        // A second delegation from Ann to Bob is the enabled 9311 again.
        row("wf_delegatesetting", "{\"id\":9314,\"enable\":\"0\",\"assignorid\":11,\"trusteeid\":12}");
        // 9314 repeats the assignor-trustee pair 11 to 12 of the enabled 9311, so the enable is
        // refused.
        text = ConsoleRun.text(ConsoleRun.run("open wf_delegatesetting selectedRows=9314", "item enable"));
        assertTrue(text.contains("showErrorNotification 该委托设置已存在，无需重复启用。"), text);
        assertEquals("0", MemoryStore.findById("wf_delegatesetting", 9314L).getString("enable"));
    }
}
