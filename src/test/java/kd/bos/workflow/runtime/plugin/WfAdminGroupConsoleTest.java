/*
 * Clears the admin group table, starts the launcher, and creates a group named Finance under root
 * 100000 from the group form. It then reopens that group by its key, renames it to Accounting, and
 * checks the stored rows and what the form reports back.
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

/** Creates a child data-admin group of data/'s root from the group form and renames it, as an administrator would. */
class WfAdminGroupConsoleTest {

    @Test
    void createsAChildGroupThenRenamesIt() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        // The table is cleared before start; root 100000 is present after start, so it is the only
        // row before the save.
        MemoryStore.table("wf_admin_group").clear();
        Launcher launcher = new Launcher();
        launcher.start();
        // data/'s root group.
        DynamicObject root = MemoryStore.findById("wf_admin_group", 100000L);
        try {
            ViewOut.clear();
            // Opening with parentid creates a new group under that parent.
            run(launcher, "open wf_admin_group parentid=100000\nset groupname Finance\nset description fin\nclick buttonsave\nquit\n");
            List<String> lines = ViewOut.lines();
            // On create, the form hands the new group back to its caller.
            assertTrue(lines.stream().anyMatch(l -> l.contains("returnDataToParent") && l.contains("Finance")), lines.toString());
            List<DynamicObject> groups = MemoryStore.table("wf_admin_group");
            // The table holds the root and the new child, in the order they were saved.
            assertEquals(2, groups.size());
            DynamicObject child = groups.get(1);
            assertEquals("Finance", child.get("groupname"));
            // A child of the root gets level 2.
            assertEquals(2, child.getInt("level"));
            // The root is no longer a leaf once it has a child.
            assertEquals(Boolean.FALSE, root.get("ifleft"));

            ViewOut.clear();
            // Opening with pkId edits the existing group instead of creating one.
            run(launcher, "open wf_admin_group pkId=" + child.getPkValue() + "\nset groupname Accounting\nclick buttonsave\nquit\n");
            assertEquals("Accounting", MemoryStore.findById("wf_admin_group", child.getPkValue()).get("groupname"));
            // After an edit is saved, the page closes.
            assertTrue(ViewOut.lines().get(ViewOut.lines().size() - 1).endsWith("] close"), ViewOut.lines().toString());
        } finally {
            launcher.stop();
        }
    }

    private static void run(Launcher launcher, String commands) throws Exception {
        launcher.getConsole().run(new BufferedReader(new StringReader(commands)));
    }
}
