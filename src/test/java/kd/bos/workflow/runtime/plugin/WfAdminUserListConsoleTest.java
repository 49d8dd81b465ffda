/*
 * Builds two groups, three users and three admin rows in MemoryStore, makes user 3003 current,
 * then drives wf_admin_user_list through one launcher's console in two scripts: first with no
 * permission grant, then with one. The store and RequestContext keep their state between the
 * scripts, so the order of steps matters.
 */
package kd.bos.workflow.runtime.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** Disabling data-admin users: the right is required, and only users of groups the current user administers change. */
class WfAdminUserListConsoleTest {

    @Test
    void disablesOnlyUsersOfOwnGroups() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        for (String t : new String[] {"wf_admin_group", "wf_admin_user", "bos_user", "perm_grant"}) {
            MemoryStore.table(t).clear();
        }
        row("wf_admin_group", 100001L, "parentid", 100000L, "groupname", "finance");
        row("wf_admin_group", 100002L, "parentid", 100000L, "groupname", "sales");
        row("bos_user", 3003L, "name", "carl", "number", "carl");
        row("bos_user", 3001L, "name", "alice", "number", "alice");
        row("bos_user", 3002L, "name", "bob", "number", "bob");
        admin(1L, 3003L, 100001L);
        admin(2L, 3001L, 100001L);
        admin(3L, 3002L, 100002L);
        // The groups under data/'s root; the current user (3003) administers finance only.
        kd.bos.context.RequestContext.get().setUserId("3003");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            // No perm_grant row exists yet, so disabling admin 2 must be refused with the
            // missing-right error.
            run(launcher, "open wf_admin_user_list\nselect 2\nop disable\n");
            assertTrue(String.join("\n", ViewOut.lines()).contains("showErrorNotification 您没有“流程数据管理”页面的“禁用”权限。"));
            row("perm_grant", 1L, "userid", 3003L, "appid", "a479ec06000000ac");
            MemoryStore.findById("perm_grant", 1L).set("entity", "wf_admin_user");
            MemoryStore.findById("perm_grant", 1L).set("permitem", "47160c2b000000ac");
            ViewOut.clear();
            // Admin 2 is in finance, which 3003 administers, and admin 3 is in sales, so disabling
            // both counts 1 success and 1 failure; disabling 3 alone then gives the out-of-range
            // error.
            run(launcher, "select 2 3\nop disable\nselect 3\nop disable\nquit\n");
            String text = String.join("\n", ViewOut.lines());
            assertTrue(text.contains("showMessage 共2条数据，禁用成功1条，失败1条"), text);
            assertTrue(text.contains("showErrorNotification 当前分组不在您的控制范围内，您无权进行新增删除等操作。"), text);
            assertEquals(0, MemoryStore.findById("wf_admin_user", 2L).getInt("status"));
            assertEquals(1, MemoryStore.findById("wf_admin_user", 3L).getInt("status"));
        } finally {
            launcher.stop();
            // Set back to 1001 so later tests don't run as user 3003.
            kd.bos.context.RequestContext.get().setUserId("1001");
        }
    }

    /**
     * Status 1 is the starting value the test expects the disable to turn into 0 for admin 2; the
     * group id is written under both groupid_id and groupid.
     */
    private static void admin(long id, long userId, long groupId) {
        row("wf_admin_user", id, "adminuserid_id", userId, "groupid_id", groupId);
        MemoryStore.findById("wf_admin_user", id).set("groupid", groupId);
        MemoryStore.findById("wf_admin_user", id).set("status", 1);
    }

    private static void row(String entity, long id, String k1, Object v1, String k2, Object v2) {
        DynamicObject row = MemoryStore.newRow(entity);
        row.set("id", id);
        row.set(k1, v1);
        row.set(k2, v2);
        // createdate is the id in milliseconds, so a larger id gives a later date, e.g. group
        // 100001 before group 100002.
        row.set("createdate", new java.util.Date(id));
        MemoryStore.save(entity, row);
    }

    private static void run(Launcher launcher, String commands) throws Exception {
        launcher.getConsole().run(new BufferedReader(new StringReader(commands)));
    }
}
