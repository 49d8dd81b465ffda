/*
 * Starts a launcher with Yunzhijia enabled, opens an approval page for a task and clicks the
 * approval record's more-chat item twice. The first click must create one group holding the
 * current user and the two picked open ids, record its group id in wf_yzjchat, and end with a chat
 * action carrying that id. The second click adds one new id and must reuse the same group, add the
 * new member and keep a single row. Settings live for the whole process, so the finally block
 * resets them.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.FormConsole;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.stub.yzj.YzjStandInServer;

/** A bill's group chat from the approval record with Yunzhijia configured: the first opening creates the group, the next joins it. */
class YzjGroupChatConsoleTest {

    @Test
    void groupChatIsCreatedOnceAndJoinedAgain() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Settings.set("workflow.config.yunzhijiaEnable", "true");
        // The enable flag above and this base parameter JSON (eid, imservicekey, yzjkey) together
        // make Yunzhijia count as configured for this run.
        Settings.set(Settings.YZJ_BASE_PARAMETER, "{\"eid\":\"e1\",\"imservicekey\":\"k1\",\"yzjkey\":\"y1\"}");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // Removes group rows left by earlier runs, because the checks expect exactly one row
            // after the first click.
            MemoryStore.delete("wf_yzjchat", new QFilter[0]);
            FormConsole console = launcher.getConsole();
            console.execute("open wf_approvalpage_bac taskId=100000700001");
            // Drops the page-opening output, so the text below holds only the click's output.
            ViewOut.clear();
            console.execute("invoke approvalrecordap itemClick {\"openIds\":[\"oid-b\",\"oid-c\"],\"clickScene\":\"moreChat\","
                + "\"openChatForMob\":true,\"title\":\"Claim\",\"content\":\"BX-0001\"}");
            List<YzjStandInServer.Group> groups = launcher.getYzj().groups();
            String text = String.join("\n", ViewOut.lines());
            assertEquals(1, groups.size(), text);
            YzjStandInServer.Group group = groups.get(0);
            // User 1001 is expected next to the picked ids, so the user who clicks is added to the
            // group too.
            assertEquals(Set.of("1001", "oid-b", "oid-c"), group.members, text);
            assertEquals("Claim", group.theme.getString("title"), text);
            assertTrue(text.endsWith("addAction chat {\"groupId\":\"" + group.id + "\"}"), text);
            List<DynamicObject> rows = MemoryStore.find("wf_yzjchat", new QFilter[0]);
            // The kept row ties the group id to identity key 100000900001, and the second click
            // must find the group again through this row.
            assertTrue(rows.size() == 1 && group.id.equals(rows.get(0).getString("groupid"))
                && "100000900001".equals(rows.get(0).getString("identitykey")), rows.toString());

            console.execute("invoke approvalrecordap itemClick {\"openIds\":[\"oid-b\",\"oid-d\"],\"clickScene\":\"moreChat\","
                + "\"openChatForMob\":true,\"title\":\"Claim\",\"content\":\"BX-0001\"}");
            // ViewOut is not cleared before the second click, so endsWith is what limits the
            // action check to this click.
            text = String.join("\n", ViewOut.lines());
            assertEquals(1, launcher.getYzj().groups().size(), text);
            // The same group object now also holds oid-d. oid-b is already a member and appears
            // once, because members is a Set.
            assertEquals(Set.of("1001", "oid-b", "oid-c", "oid-d"), group.members, text);
            assertTrue(text.endsWith("addAction chat {\"groupId\":\"" + group.id + "\"}"), text);
            rows = MemoryStore.find("wf_yzjchat", new QFilter[0]);
            assertTrue(rows.size() == 1 && group.id.equals(rows.get(0).getString("groupid")), rows.toString());
        } finally {
            // Runs even when an assertion fails, so later tests in the same JVM start without
            // Yunzhijia.
            launcher.stop();
            Settings.set("workflow.config.yunzhijiaEnable", null);
            Settings.set(Settings.YZJ_BASE_PARAMETER, null);
        }
    }
}
