/*
 * Stores one navigation item for user 1001 and opens the message center through the launcher. It
 * then invokes the bar's refreshNavData and checks the single client action sent back. The
 * launcher is stopped in finally.
 */
package kd.bos.workflow.component;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The message center's navigation bar refreshed by the client: the user's navigation items are sent back. */
class WFNavigationBarConsoleTest {

    @Test
    void refreshesTheUsersNavigation() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("wf_tasknavigation").clear();
        DynamicObject item = MemoryStore.newRow("wf_tasknavigation");
        item.set("id", 1L);
        item.set("userid", 1001L);
        item.set("number", "myfolder");
        item.set("name", "my folder");
        item.set("group", "custom");
        item.set("seq", 1);
        MemoryStore.save("wf_tasknavigation", item);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // The page is opened in a first run and ViewOut is cleared after it, so only the
            // refresh's output is counted below.
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_msg_center\n")));
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("invoke wfnavigationbarap refreshNavData\nquit\n")));
            List<String> lines = ViewOut.lines();
            // Exactly one line is allowed: the SHOW_WFNAVIGATION action for the bar's key,
            // carrying the stored item's number.
            assertTrue(lines.size() == 1 && lines.get(0).contains("SHOW_WFNAVIGATION")
                && lines.get(0).contains("\"key\":\"wfnavigationbarap\"") && lines.get(0).contains("\"number\":\"myfolder\""), lines.toString());
        } finally {
            launcher.stop();
        }
    }
}
