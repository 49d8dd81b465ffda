/*
 * Seeds two enabled org types, 601 and 602, and drives the list's disable and enable items with
 * and without a selection. The checks read the stored enable flag, where "1" means enabled and "0"
 * disabled.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The org-type list enables and disables the selected org types. */
class OrgTypeListConsoleTest {

    @Test
    void disablesAndEnablesTheSelection() throws Exception {
        MemoryStore.save("wf_orgtype", MemoryStore.fromJson("wf_orgtype", JSON.parseObject("{\"id\":601,\"number\":\"ot_a\",\"enable\":\"1\"}")));
        MemoryStore.save("wf_orgtype", MemoryStore.fromJson("wf_orgtype", JSON.parseObject("{\"id\":602,\"number\":\"ot_b\",\"enable\":\"1\"}")));
        // With no selectedRows, the disable item only asks for a selection and changes no row.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_orgtype", "item bardisable"));
        assertTrue(text.endsWith("showTipNotification 请选择要执行的数据。"), text);

        // Both selected rows are disabled; the success tip is followed by a refresh and a cleared
        // selection.
        text = ConsoleRun.text(ConsoleRun.run("open wf_orgtype selectedRows=601,602", "item bardisable"));
        assertTrue(text.endsWith("showSuccessNotification 禁用成功！\nrefresh\nclearSelection"), text);
        assertEquals("0", MemoryStore.findById("wf_orgtype", 602L).getString("enable"));

        // Enabling only 602 leaves 601 disabled, which shows that the action touches just the
        // selected rows.
        ConsoleRun.run("open wf_orgtype selectedRows=602", "item barenable");
        assertEquals("1", MemoryStore.findById("wf_orgtype", 602L).getString("enable"));
        assertEquals("0", MemoryStore.findById("wf_orgtype", 601L).getString("enable"));
    }
}
