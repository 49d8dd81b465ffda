/*
 * Uses the same setup as the mobile group-chat test, but the click has no openChatForMob, so the
 * approval record asks for confirmation first. The test checks that asking creates no group. It
 * then sends the same click JSON as the Yes answer and expects one new group with the user and
 * both picked ids, plus an action that opens the chat on PC.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.FormConsole;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.stub.yzj.YzjStandInServer;

/** The group chat from the approval record on PC: the record asks first, and a Yes creates and opens the group. */
class YzjPcGroupChatConsoleTest {

    @Test
    void pcGroupChatAsksThenCreatesTheGroup() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Settings.set("workflow.config.yunzhijiaEnable", "true");
        Settings.set(Settings.YZJ_BASE_PARAMETER, "{\"eid\":\"e1\",\"imservicekey\":\"k1\",\"yzjkey\":\"y1\"}");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            MemoryStore.delete("wf_yzjchat", new QFilter[0]);
            // Counts the groups already on the server instead of assuming zero, so the checks hold
            // whatever earlier tests created.
            int before = launcher.getYzj().groups().size();
            FormConsole console = launcher.getConsole();
            console.execute("open wf_approvalpage_bac taskId=100000700001");
            ViewOut.clear();
            // The confirm command below sends this same JSON as the data of the Yes answer.
            String click = "{\"openIds\":[\"oid-b\",\"oid-c\"],\"clickScene\":\"moreChat\",\"title\":\"Claim\",\"content\":\"BX-0001\"}";
            console.execute("invoke approvalrecordap itemClick " + click);
            String text = String.join("\n", ViewOut.lines());
            assertTrue(text.contains("callback=pcShowGroupDiscussFuncCallBackConfirm"), text);
            // The group count is unchanged after the ask, so only the confirmation creates a
            // group.
            assertEquals(before, launcher.getYzj().groups().size(), text);

            console.execute("confirm pcShowGroupDiscussFuncCallBackConfirm Yes " + click);
            text = String.join("\n", ViewOut.lines());
            List<YzjStandInServer.Group> groups = launcher.getYzj().groups();
            assertEquals(before + 1, groups.size(), text);
            // Takes the last group in the list as the one just created.
            YzjStandInServer.Group group = groups.get(groups.size() - 1);
            assertEquals(Set.of("1001", "oid-b", "oid-c"), group.members, text);
            assertTrue(text.endsWith("addAction chatToYZJ_PC {\"groupId\":\"" + group.id + "\"}"), text);
        } finally {
            // Stops the launcher and clears both Yunzhijia settings even on failure, so other
            // tests run without them.
            launcher.stop();
            Settings.set("workflow.config.yunzhijiaEnable", null);
            Settings.set(Settings.YZJ_BASE_PARAMETER, null);
        }
    }
}
