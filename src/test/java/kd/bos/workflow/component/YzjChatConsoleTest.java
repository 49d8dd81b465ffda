/*
 * Seeds user 3101 with a name and an open id, starts a launcher and drives the chat control. It
 * opens two PC chats, one to the known open id and one to an open id no user has. It then sets
 * isPC to false and opens a phone chat, and checks the exact lines sent.
 */
package kd.bos.workflow.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The chat control as the client drives it: a single chat on PC with the user's name, on the phone by open id. */
class YzjChatConsoleTest {

    @Test
    void opensSingleChats() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        DynamicObject user = MemoryStore.newRow("bos_user");
        user.set("id", 3101L);
        user.set("name", "Zhang");
        user.set("useropenid", "oid-zhang");
        MemoryStore.save("bos_user", user);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // Commands are joined with newlines and end with quit so the console returns once they
            // have run.
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n",
                "open wf_yzjchat_host",
                "invoke yzjchatap openChat [\"oid-zhang\"] \"\" {}",
                "invoke yzjchatap openChat [\"oid-nobody\"] \"\" {}",
                "invoke yzjchatap setParameters {\"isPC\":\"false\"}",
                "invoke yzjchatap openChat [\"oid-li\"] \"\" {}",
                "quit"))));
            java.util.List<String> lines = ViewOut.lines();
            String text = String.join("\n", lines);
            // Exactly three lines, with the two actions in the second and third, means the PC chat
            // to the unknown open id wrote nothing.
            assertTrue(lines.size() == 3, text);
            // On PC the action is createAndChat with chat_pc and the name of the user found by
            // that open id.
            assertTrue(lines.get(1).endsWith("addAction createAndChat {\"openId\":\"oid-zhang\",\"chattype\":\"chat_pc\",\"userName\":\"Zhang\"}"), text);
            // After isPC is false, only the open id is sent, and oid-li needs no user row.
            assertTrue(lines.get(2).endsWith("addAction chat {\"openId\":\"oid-li\"}"), text);
        } finally {
            launcher.stop();
        }
    }
}
