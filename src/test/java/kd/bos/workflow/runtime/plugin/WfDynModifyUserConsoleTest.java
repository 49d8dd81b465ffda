/*
 * Two tests of the wf_dynamicresource dialog, which sets the participants of process instances.
 * The first drives it through the launcher console in three scripts: without the permission item,
 * then with a perm_grant row but no participants, then with participants, after which the saved
 * rows are read back. The second opens wf_execution through ConsoleRun and checks the dialog that
 * the updateprocinst item opens. last and run are helpers for the first test.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

/** Sets the participants of several running instances at once: permission, required users, then the save. */
class WfDynModifyUserConsoleTest {

    @Test
    void setsParticipantsOfSeveralInstances() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        MemoryStore.table("wf_dynamicresource").clear();
        MemoryStore.table("perm_grant").clear();
        MemoryStore.table("bos_user").clear();
        // Users 2001 and 2002 are stored so the participant ids set later refer to existing users.
        for (long id = 2001; id <= 2002; id++) {
            DynamicObject user = MemoryStore.newRow("bos_user");
            user.set("id", id);
            user.set("name", "user" + id);
            MemoryStore.save("bos_user", user);
        }
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            // data/'s administrator holds the item: without it first.
            MemoryStore.table("perm_userpermission").removeIf(r -> "018KF2ZNSR7J".equals(r.getString("permitem")));
            ViewOut.clear();
            run(launcher, "open wf_dynamicresource procInstId=[11,12]\nclick confirmbtn\nquit\n");
            // With two instance ids the nodes field is hidden; the single-instance test below
            // instead fills it.
            assertTrue(String.join("\n", ViewOut.lines()).contains("setVisible false [nodes]"), ViewOut.lines().toString());
            assertTrue(last().endsWith("showTipNotification 您没有“流程实例”的“设置挂起参与人”权限。"), last());

            // The grant goes to user 1001, the current user here, for entity wf_execution and the
            // same item whose user-permission rows were removed above.
            DynamicObject grant = MemoryStore.newRow("perm_grant");
            grant.set("userid", 1001L);
            grant.set("appid", "a479ec06000000ac");
            grant.set("entity", "wf_execution");
            grant.set("permitem", "018KF2ZNSR7J");
            MemoryStore.save("perm_grant", grant);
            run(launcher, "open wf_dynamicresource procInstId=[11,12]\nclick confirmbtn\n");
            assertTrue(last().endsWith("showTipNotification 参与人不能为空。"), last());
            // The participant value is a list of user ids; after the save the dialog closes and
            // one wf_dynamicresource row per instance is stored, with the ids joined as
            // "2001,2002".
            run(launcher, "set participant [2001,2002]\nclick confirmbtn\nquit\n");
            assertTrue(last().endsWith("] close"), last());
            List<DynamicObject> saved = MemoryStore.table("wf_dynamicresource");
            assertEquals(2, saved.size());
            assertEquals(11L, saved.get(0).getLong("processinstanceid"));
            assertEquals("2001,2002", saved.get(1).get("participants"));
        } finally {
            launcher.stop();
        }
    }

    /**
     * Returns the newest recorded view line; throws if nothing was recorded, since the index would
     * be -1.
     */
    private static String last() {
        List<String> lines = ViewOut.lines();
        return lines.get(lines.size() - 1);
    }

    private static void run(Launcher launcher, String commands) throws Exception {
        launcher.getConsole().run(new BufferedReader(new StringReader(commands)));
    }

    @Test
    void instanceMonitorOpensTheDialogOnOneInstance() throws Exception {
        // The instance of the data folder; its id reaches the dialog as a long.
        MemoryStore.clear();
        String text = kd.bos.workflow.ConsoleRun.text(kd.bos.workflow.ConsoleRun.runIn("WfDynModifyUserConsoleTest", "open wf_execution",
            "select 900001", "item updateprocinst", "shown"));
        MemoryStore.clear();
        // The dialog finds the instance, offers its nodes and shows the node it stands at.
        assertTrue(text.contains("showForm wf_dynamicresource {\"procInstId\":[900001]}") && !text.contains("error ")
            && text.contains("setComboItems nodes [\"audit1:Manager\"]\nsetValue nodes audit1"), text);
    }
}
