/*
 * Runs the chat control's openChat through the console with two open ids and no Yunzhijia
 * settings. It checks that no output line is an error, that the user gets a confirm saying the
 * chat could not start, and that no wf_yzjchat row is kept.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A group chat from the chat control: without a Yunzhijia connection no group is made, the user is told so and nothing is kept. */
class YzjContextChatConsoleTest {

    @Test
    void groupChatWithoutYunzhijiaTellsTheUser() throws Exception {
        // Empties the store first, so the final check on wf_yzjchat sees only what this run wrote.
        MemoryStore.clear();
        List<String> lines = ConsoleRun.run("open wf_yzjchat_host",
            "invoke yzjchatap openChat [\"oid-a\",\"oid-b\"] \"\" {}");
        String text = ConsoleRun.text(lines);
        assertTrue(lines.stream().noneMatch(l -> l.contains("] error ") || l.startsWith("error")), text);
        assertTrue(text.contains("showConfirm 发起沟通失败，请联系管理员"), text);
        assertTrue(MemoryStore.find("wf_yzjchat", new kd.bos.orm.query.QFilter[0]).isEmpty(), text);
    }
}
