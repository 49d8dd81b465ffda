/*
 * Checks two list operations on one seeded template: copying prefills the category and org, and a
 * template that has been enabled can no longer be modified. The template is stored before each
 * test and cleared after it.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** On the template list a copy starts with the template's category and org, and an enabled template is no longer modified. */
class ProcTemplateListCopyEnableConsoleTest {

    /**
     * Template 7 is stored with category 100000990001 and org 100000, the values the copy test
     * expects to see carried over.
     */
    @BeforeEach
    void template() {
        MemoryStore.save("wf_proctemplate", MemoryStore.fromJson("wf_proctemplate", JSONObject.parseObject("{\"id\":7,\"number\":\"T7\","
            + "\"name\":\"T\",\"entity\":\"er_dailyreimbursebill\",\"category\":100000990001,\"org\":100000,\"processtype\":\"AuditFlow\"}")));
    }

    @AfterEach
    void clear() {
        MemoryStore.table("wf_proctemplate").clear();
    }

    @Test
    void copyStartsWithCategoryAndOrg() throws Exception {
        String text = ConsoleRun.text(ConsoleRun.run("open wf_proctemplate_list", "select 7", "op copytpl", "shown"));
        // The category is set as a plain id, directly followed by the org set as an object whose
        // pkValue is 100000.
        assertTrue(text.contains("setValue category 100000990001\nsetValue org {") && text.contains("\"pkValue\":100000}"), text);
    }

    @Test
    void enabledTemplateIsNotModified() throws Exception {
        // enable and modify run on the same selection, so modify sees the template already
        // enabled.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_proctemplate_list", "select 7", "op enable", "op modify"));
        assertTrue(text.contains("showTipNotification 不能修改已启用的模板。"), text);
    }
}
