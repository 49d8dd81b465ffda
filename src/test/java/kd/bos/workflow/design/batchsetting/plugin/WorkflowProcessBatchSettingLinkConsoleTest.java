/*
 * Seeds a process linked to definition 500100000001 and clicks its number link on the process
 * list. The advanced property setting must open for that definition, and the list's own link
 * handling must be cancelled.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The process batch-setting list: a process's number link opens its advanced property setting. */
class WorkflowProcessBatchSettingLinkConsoleTest {

    /**
     * Both seeded tables are cleared after the test.
     */
    @AfterEach
    void clear() {
        MemoryStore.table("wf_processinfo").clear();
        MemoryStore.table("wf_processdefinition").clear();
    }

    @Test
    void numberLinkOpensTheAdvancedSetting() throws Exception {
        MemoryStore.save("wf_processinfo", MemoryStore.fromJson("wf_processinfo", JSONObject.parseObject(
            "{\"id\":1,\"procdefid\":500100000001,\"number\":\"Proc_leave\",\"processtype\":\"AuditFlow\"}")));
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition", JSONObject.parseObject(
            "{\"id\":500100000001,\"key\":\"Proc_leave\",\"name\":\"Leave\",\"version\":\"3\",\"type\":\"AuditFlow\"}")));
        // Clicks the procdefid_key link of the seeded process.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_processinfo", "link procdefid_key 1"));
        assertTrue(text.contains("showForm wf_advancedprop_setting") && text.contains("500100000001"), text);
        // The cancel is the last output, after the form is shown, so the list's default link
        // action is dropped.
        assertTrue(text.endsWith("billListHyperLinkClickCancelled procdefid_key"), text);
    }
}
