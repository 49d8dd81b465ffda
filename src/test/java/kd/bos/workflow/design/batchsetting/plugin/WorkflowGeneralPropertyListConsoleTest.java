/*
 * Seeds one process with a grant and selects it on the general property list. It clicks set first
 * with the property left at donothing, then with yes. Checks the listed property row, the tip for
 * the unchanged value and the confirm for the changed one.
 */
package kd.bos.workflow.design.batchsetting.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** General properties of processes: the designer's shared general properties are listed, and a changed one on selected processes is confirmed first. */
class WorkflowGeneralPropertyListConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_processinfo").clear();
        MemoryStore.table("perm_grant").clear();
    }

    @Test
    void listsSharedPropertiesAndConfirmsAChange() throws Exception {
        MemoryStore.save("wf_processinfo", MemoryStore.fromJson("wf_processinfo", JSONObject.parseObject("{\"id\":1,\"number\":\"Proc1\"}")));
        MemoryStore.save("perm_grant", MemoryStore.fromJson("perm_grant", JSONObject.parseObject(
            "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_processinfo\",\"permitem\":\"1CWJ9Q+=HU64\"}")));
        List<String> lines = ConsoleRun.run("open wf_generalpropertylist", "select 1", "set propertyvalue donothing 0", "click btnset",
            "set propertyvalue yes 0", "click btnset");
        // Row 0 lists the whenSamePersonBtn property for AuditTask stencils.
        assertTrue(ConsoleRun.has(lines, "setValue property whenSamePersonBtn 0") && ConsoleRun.has(lines, "setValue stenciltypes AuditTask 0"), lines.toString());
        // submitremarkrequired is not among the listed properties.
        assertFalse(ConsoleRun.has(lines, "submitremarkrequired"), lines.toString());
        // Setting with donothing only shows the tip to pick a property to change.
        assertTrue(ConsoleRun.has(lines, "showTipNotification 请在“可快速设置的常用属性”中修改要批量设置的属性。"), lines.toString());
        // With yes the confirm warns that the setting goes to every node of the selected
        // processes.
        assertTrue(ConsoleRun.has(lines, "showConfirm 设置的属性将被应用至所选流程的全部节点"), lines.toString());
    }
}
