/*
 * Checks the event log list's to-do tools against the two `workflow.config` switches. While the
 * switches are off, opening the list hides four toolbar items and the to-do item only answers with
 * a not-enabled tip. While they are on, the items stay visible and open their state pages. Both
 * tests first save the same permission row for user 1001. The second test turns the switches on
 * and resets them in `finally`, because Settings is shared by the whole run.
 */
package kd.bos.workflow.monitor.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The event log list: the Yunzhijia and DingTalk tools are hidden while off, and open their pages for a permitted user while on. */
class EventLogEntryListConsoleTest {

    @Test
    void hidesTheToolsWhileOffAndRefusesDingTalk() throws Exception {
        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission",
            JSON.parseObject("{\"user\":\"1001\",\"permitem\":\"47150e89000000ac\",\"entity\":\"wf_eventlogentry\"}")));
        // `dingtodo` is answered with the not-enabled tip, while `getddtask`, the next command,
        // still opens `wf_searchddtask` directly after it.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_eventlogentry_list", "item dingtodo", "item getddtask"));
        // All four items are hidden in this exact order as the list opens, because the switches
        // are off by default.
        assertTrue(text.contains("setVisible false [todooperate]\nsetVisible false [getddtask]\nsetVisible false [dingtodo]\nsetVisible false [exit]"), text);
        assertTrue(text.contains("showTipNotification “钉钉”未启用。\nshowForm wf_searchddtask"), text);
    }

    @Test
    void opensTheToDoToolsWhileOn() throws Exception {
        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission",
            JSON.parseObject("{\"user\":\"1001\",\"permitem\":\"47150e89000000ac\",\"entity\":\"wf_eventlogentry\"}")));
        // An enabled message channel numbered `yunzhijiaup`. Its number is what the to-do state
        // page receives as `channelNumber`.
        MemoryStore.save("msg_channel", MemoryStore.fromJson("msg_channel",
            JSON.parseObject("{\"id\":71,\"number\":\"yunzhijiaup\",\"mobileapp\":\"cloudHub\",\"enable\":\"1\"}")));
        Settings.set("workflow.config.yunzhijiaEnable", "true");
        Settings.set("workflow.config.ddEnable", "true");
        try {
            String text = ConsoleRun.text(ConsoleRun.run("open wf_eventlogentry_list", "item todooperate", "item dingtodo"));
            assertTrue(!text.contains("[todooperate]") && !text.contains("[dingtodo]") && text.contains("showForm wf_todostate"), text);
            assertTrue(text.contains("\"channelNumber\":\"yunzhijiaup\""), text);
            assertTrue(text.contains("showForm wf_dingtodostate"), text);
        } finally {
            Settings.set("workflow.config.yunzhijiaEnable", "false");
            Settings.set("workflow.config.ddEnable", "false");
        }
    }
}
