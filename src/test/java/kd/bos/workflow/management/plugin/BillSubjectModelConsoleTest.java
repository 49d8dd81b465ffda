/*
 * Drives the bill subject list's insert and update buttons. Insert always opens the settings form
 * in insert mode. Update needs exactly one selected row and passes that row's id.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The bill workflow subject list opens the attribute settings to add or to edit the one selected subject. */
class BillSubjectModelConsoleTest {

    @Test
    void opensTheSettingsToAddOrEdit() throws Exception {
        // Both permission rows are stored for user 1001 on this entity, so the button outcomes
        // below do not stop at a permission tip.
        for (String item : new String[] {"47156aff000000ac", "4715a0df000000ac"}) {
            MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission", JSON.parseObject(
                "{\"user\":\"1001\",\"permitem\":\"" + item + "\",\"entity\":\"wf_billsubjectmodel\"}")));
        }
        String text = ConsoleRun.text(ConsoleRun.run("open wf_billsubjectmodel", "item btninsert", "item btnupdate"));
        assertTrue(text.contains("showForm wf_billflowattrsettings {\"type\":\"insert\"} callback=insert"), text);
        // With no row selected, update ends on the select-data tip and opens no form.
        assertTrue(text.endsWith("showTipNotification 请选择要执行的数据。"), text);

        // A second run preselects row 1101. Its id is passed as the string pkId, and the callback
        // name matches the type.
        text = ConsoleRun.text(ConsoleRun.run("open wf_billsubjectmodel selectedRows=1101", "item btnupdate"));
        assertTrue(text.endsWith("showForm wf_billflowattrsettings {\"pkId\":\"1101\",\"type\":\"update\"} callback=update"), text);
    }
}
