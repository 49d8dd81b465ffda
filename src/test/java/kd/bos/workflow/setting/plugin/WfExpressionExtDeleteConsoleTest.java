/*
 * Seeds two expression extensions, one flagged as preset, plus a permission row, then drives the
 * list's delete in two console sessions. The preset row is refused at once, and the ordinary row
 * is removed only after the confirmation callback is answered Yes.
 */
package kd.bos.workflow.setting.plugin;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The expression-extension list deletes the selected extension after a confirmation; a preset one stays. */
class WfExpressionExtDeleteConsoleTest {

    /**
     * Builds one row of the given entity from a JSON literal and stores it in the in-memory store
     * that the console pages read.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void deletesTheSelectedExtension() throws Exception {
        row("wf_expressionext", "{\"id\":9991,\"number\":\"mc_ext\",\"ispreinsdata\":false}");
        row("wf_expressionext", "{\"id\":9992,\"number\":\"mc_preset\",\"ispreinsdata\":true}");
        // Gives user 1001 a permission item on wf_expressionext before the list is opened.
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"4715e1f1000000ac\",\"entity\":\"wf_expressionext\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_expressionext", "select 9992", "item delete"));
        // The refusal must be the last output, so no confirmation follows it for a preset row.
        assertTrue(text.endsWith("showErrorNotification 预置数据不允许删除。"), text);

        text = ConsoleRun.text(ConsoleRun.run("open wf_expressionext", "select 9991", "item delete", "confirm deleteCallback Yes"));
        assertTrue(text.contains("showConfirm 删除当前记录后，将无法恢复，可能会对流程造成影响，确认要删除吗？ callback=deleteCallback"), text);
        // After Yes the list refreshes and then shows the success notice, and these two lines end
        // the output.
        assertTrue(text.endsWith("refresh\nshowSuccessNotification 删除成功。"), text);
        // The row is gone from the store, not merely hidden from the list.
        assertNull(MemoryStore.findById("wf_expressionext", 9991L));
    }
}
