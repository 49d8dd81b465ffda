/*
 * Seeds an entity and an enabled bpm_ext_register row for er_tripreqbill with mode 2, up 1 and a
 * four-part rpc. It then scripts the register form through repeated saves. The first save has
 * nothing filled, the next has bill, mode and up but no rpc, and the next has an rpc of only two
 * parts. The last uses save_enable with the same four parts as the seeded row, which is expected
 * to clash with it. Each step is expected to show its own error notification.
 */
package kd.bos.workflow.bpm.ext.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Registers a service-interface relation: required and well-formed RPC text, no duplicate enabled combination. */
class RelaExtRegisterConsoleTest {

    @Test
    void checksTheServiceInterfaceBeforeSaving() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("bos_entityobject").clear();
        MemoryStore.table("bpm_ext_register").clear();
        DynamicObject entity = MemoryStore.newRow("bos_entityobject");
        entity.set("id", "er_tripreqbill");
        MemoryStore.save("bos_entityobject", entity);
        DynamicObject enabled = MemoryStore.newRow("bpm_ext_register");
        enabled.set("id", 50L);
        enabled.set("mode", "2");
        enabled.set("breakentitynumber", "er_tripreqbill");
        enabled.set("up", "1");
        enabled.set("rpc", "fi,er,TripService,query");
        enabled.set("enable", "1");
        MemoryStore.save("bpm_ext_register", enabled);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n",
                "open bpm_ext_register", "op save",
                "set breakentitynumber er_tripreqbill", "set mode \"2\"", "set up \"1\"", "op save",
                "set rpc fi,er", "op save",
                "set rpc fi,er,TripService,query", "op save_enable",
                "op save", "quit"))));
            String text = String.join("\n", ViewOut.lines());
            assertTrue(text.contains("showErrorNotification 当前单据未选择，请检查。"), text);
            assertTrue(text.contains("showErrorNotification 扩展服务接口信息未录入，请检查。"), text);
            assertTrue(text.contains("showErrorNotification 扩展服务接口信息格式错误"), text);
            assertTrue(text.contains("showErrorNotification 启用失败：检测到重复配置组合——当前单据【er_tripreqbill】、关系类型【服务接口】、上下查【上查】"), text);
            // The duplicate clash must keep enable from being set to 1 on the form.
            assertFalse(text.contains("setValue enable 1"), text);
            // The final plain save runs after the refused enable; the output is expected to end
            // with relaCondition being set to null.
            assertTrue(text.endsWith("setValue relaCondition null"), text);
        } finally {
            launcher.stop();
        }
    }
}
