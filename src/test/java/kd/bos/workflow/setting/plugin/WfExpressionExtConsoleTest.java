package kd.bos.workflow.setting.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The expression-extension list opens the edit page to create or to change the selected row, each behind its permission. */
class WfExpressionExtConsoleTest {

    @Test
    void opensTheEditPageBehindThePermissions() throws Exception {
        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission",
            JSON.parseObject("{\"user\":\"1001\",\"permitem\":\"47156aff000000ac\",\"entity\":\"wf_expressionext\"}")));
        String text = ConsoleRun.text(ConsoleRun.run("open wf_expressionext selectedRows=801", "item createnew", "item update"));
        assertTrue(text.contains("showForm wf_expressionext_edit {\"isIgnoreLicense\":true} callback=createnew"), text);
        assertTrue(text.endsWith("showTipNotification 您没有“对象扩展属性”的“修改”权限。"), text);

        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission",
            JSON.parseObject("{\"user\":\"1001\",\"permitem\":\"4715a0df000000ac\",\"entity\":\"wf_expressionext\"}")));
        text = ConsoleRun.text(ConsoleRun.run("open wf_expressionext selectedRows=801", "item update"));
        assertTrue(text.endsWith("showForm wf_expressionext_edit {\"pk\":801,\"isIgnoreLicense\":true} callback=update"), text);
    }
}
