/*
 * Fills a root group and a leaf child finance, makes user 1001 an admin of the root, and stores
 * two grants before the launcher starts. It then opens the tree and adds a group under the root,
 * and adds another under finance with a simulated dialog return. Finally it deletes finance with a
 * confirm. It checks the dialogs, notices, and prompt, and that finance's row is gone.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The data-admin group tree: it opens on the user's own group, a child group is added under the chosen node, an empty group is deleted. */
class WfAdminTreeListConsoleTest {

    @Test
    void addsAndDeletesGroupsFromTheTree() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        // These three tables are emptied so that the tree holds only the groups below.
        for (String t : new String[] {"wf_admin_group", "wf_admin_user", "perm_grant"}) {
            MemoryStore.table(t).clear();
        }
        group(100000L, 0L, 1, "root", false);
        group(100001L, 100000L, 2, "finance", true);
        // User 1001 is the root's admin, so the tree opens on 100000.
        DynamicObject admin = MemoryStore.newRow("wf_admin_user");
        admin.set("id", 1L);
        admin.set("adminuserid_id", 1001L);
        admin.set("groupid", 100000L);
        MemoryStore.save("wf_admin_user", admin);
        // Two permission grants for user 1001 on wf_admin_user.
        grant(1L, "5+C9A30BF89N");
        grant(2L, "5+C=ATRTMFSW");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // The callback line stands in for the group dialog closing with saved group 100005.
            // The delete then acts on the selected node, finance.
            launcher.getConsole().run(new BufferedReader(new StringReader(String.join("\n",
                "open wf_admin_user_list",
                "click addtreenode",
                "invoke treeview treeNodeClick 100000 100001",
                "click addtreenode",
                "callback addtreenodecallback {\"id\":100005,\"parentid\":\"100001\",\"groupname\":\"audit\"}",
                "click deletetreenode",
                "confirm deletetreenode Yes",
                "quit"))));
            String text = String.join("\n", ViewOut.lines());
            assertTrue(text.contains("addNodes treeview [100000]"), text);
            // The tree opens on the user's own group (root), where a group is added first.
            assertTrue(text.contains("showForm wf_admin_group {\"parentid\":100000} callback=addtreenodecallback"), text);
            // Under finance, the dialog also receives the chosen group's orgviewtype 15, which the
            // call under the root does not carry.
            assertTrue(text.contains("showForm wf_admin_group {\"parentid\":100001,\"orgviewtype\":\"15\"} callback=addtreenodecallback"), text);
            assertTrue(text.contains("showSuccessNotification 保存成功。"), text);
            // The prompt names the group by its groupname, finance.
            assertTrue(text.contains("showConfirm 确定要删除数据管理分组“finance”吗？"), text);
            assertTrue(text.contains("showSuccessNotification 删除成功。"), text);
            assertNull(MemoryStore.findById("wf_admin_group", 100001L));
        } finally {
            launcher.stop();
        }
    }

    /**
     * Saves a group row. The leaf flag is stored as ifleft, and createdate is the id read as epoch
     * milliseconds, so creation times are distinct and follow id order: 100000 ms, then 100001 ms.
     */
    private static void group(long id, long parent, int level, String name, boolean leaf) {
        DynamicObject row = MemoryStore.newRow("wf_admin_group");
        row.set("id", id);
        row.set("parentid", parent);
        row.set("level", level);
        row.set("groupname", name);
        row.set("ifleft", leaf);
        row.set("type", "0");
        row.set("orgviewtype", "15");
        row.set("createdate", new Date(id));
        MemoryStore.save("wf_admin_group", row);
    }

    /**
     * Saves a grant for user 1001 on wf_admin_user with the given permission item.
     */
    private static void grant(long id, String permItem) {
        DynamicObject row = MemoryStore.newRow("perm_grant");
        row.set("id", id);
        row.set("userid", 1001L);
        row.set("appid", "a479ec06000000ac");
        row.set("entity", "wf_admin_user");
        row.set("permitem", permItem);
        MemoryStore.save("perm_grant", row);
    }
}
