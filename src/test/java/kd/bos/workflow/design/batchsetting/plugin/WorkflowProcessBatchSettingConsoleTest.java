/*
 * Seeds two processes and runs the process list twice. Without grants the log button is refused.
 * With both grants the log opens for the two selected processes, and the advanced setting needs
 * exactly one selected row.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The process batch-setting list: advanced settings of one process and the setting logs of the selected ones. */
class WorkflowProcessBatchSettingConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_processinfo").clear();
        MemoryStore.table("perm_grant").clear();
    }

    @Test
    void opensAdvancedSettingsAndLogsOfTheSelection() throws Exception {
        for (long id = 1; id <= 2; id++) {
            // Definition ids are 90 plus the process id, so process 2 points at 92.
            row("wf_processinfo", "{\"id\":" + id + ",\"procdefid\":" + (90 + id) + ",\"number\":\"Proc" + id + "\",\"processtype\":\"AuditFlow\"}");
        }
        List<String> refused = ConsoleRun.run("open wf_processinfo", "select 1", "item btnshowlog");
        // No grant rows exist yet, so the log query is refused.
        assertTrue(ConsoleRun.has(refused, "showTipNotification 您没有查询的权限。"), refused.toString());

        // Grants both items to user 1001 before the second run.
        for (String item : new String[] {"47150e89000000ac", "1CWJCD1V3PLN"}) {
            row("perm_grant", "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_processinfo\",\"permitem\":\"" + item + "\"}");
        }
        // Log with rows 1 and 2, advanced setting with both still selected, then with only row 2.
        List<String> lines = ConsoleRun.run("open wf_processinfo", "select 1 2", "item btnshowlog", "item btnadvset", "select 2", "item btnadvset");
        // The log form receives both selected ids.
        assertTrue(ConsoleRun.has(lines, "\"paramIds\":[1,2]"), lines.toString());
        // The advanced setting with two rows is refused with a one-row tip.
        assertTrue(ConsoleRun.has(lines, "showTipNotification 请选择一行数据。"), lines.toString());
        // With row 2 alone the advanced setting opens for its definition, 92.
        assertTrue(ConsoleRun.has(lines, "showForm wf_advancedprop_setting ") && ConsoleRun.has(lines, "\"procDefId\":92"), lines.toString());
    }

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSONObject.parseObject(json)));
    }
}
