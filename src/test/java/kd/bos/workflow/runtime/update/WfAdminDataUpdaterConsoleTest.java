package kd.bos.workflow.runtime.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The upgrade page's OK button migrates legacy admins into groups of their own and rebuilds the root group from the role. */
class WfAdminDataUpdaterConsoleTest {

    @Test
    void okMigratesLegacyAdmins() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        // Pages opened before may have marked the migration as done.
        kd.bos.workflow.engine.impl.cache.WfCacheHelper.removeAdminUpdateCache();
        for (String t : new String[] {"wf_admin_user", "wf_admin_group", "wf_admin_group_detail", "bos_user", "perm_userrole"}) {
            MemoryStore.table(t).clear();
        }
        for (String t : new String[] {"t_wf_admins", "t_wf_adminsentry", "t_wf_adminsappentry"}) {
            DB.execute(DBRoute.workflow, "delete from " + t, null);
        }
        for (long id = 2001; id <= 2003; id++) {
            DynamicObject user = MemoryStore.newRow("bos_user");
            user.set("id", id);
            user.set("name", "user" + id);
            MemoryStore.save("bos_user", user);
        }
        admin(11L, 2001L, "1");
        admin(12L, 2002L, "0");
        DB.execute(DBRoute.workflow, "insert into t_wf_admins values (11, 2001, '1'), (12, 2002, '0'), (13, 2003, '1')", null);
        DB.execute(DBRoute.workflow, "insert into t_wf_adminsentry values (11, 1, '01', '1'), (12, 1, '15', '1')", null);
        DynamicObject role = MemoryStore.newRow("perm_userrole");
        role.set("roleid", "1GB7AW=QYD2S");
        role.set("userid", 2003L);
        MemoryStore.save("perm_userrole", role);
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            ViewOut.clear();
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_admin_update\nclick btnok\nquit\n")));
            List<String> lines = ViewOut.lines();
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
            List<DynamicObject> groups = MemoryStore.table("wf_admin_group");
            assertEquals(2, groups.size());
            assertEquals("1001", groups.get(0).get("number"));
            assertEquals("01", groups.get(0).get("orgviewtype"));
            assertEquals("user2002分组", groups.get(1).getLocaleString("groupname").getLocaleValue());
            assertEquals(12L, MemoryStore.findById("wf_admin_user", 12L).getLong("groupid"));
            List<DynamicObject> root = MemoryStore.find("wf_admin_user", new QFilter[] {new QFilter("groupid", "=", 100000L)});
            assertEquals(1, root.size());
            assertEquals("user2003", root.get(0).get("adminname"));
            assertEquals(0, (int) DB.query(DBRoute.workflow, "select fid from t_wf_admins where fid = 13", rs -> rs.next() ? 1 : 0));
            assertEquals("2", DB.query(DBRoute.workflow, "select fincludesuborg from t_wf_adminsentry where fid = 12",
                rs -> rs.next() ? rs.getString(1) : null));
        } finally {
            launcher.stop();
        }
    }

    private static void admin(long id, long userId, String status) {
        DynamicObject admin = MemoryStore.newRow("wf_admin_user");
        admin.set("id", id);
        admin.set("adminuserid", MemoryStore.findById("bos_user", userId));
        admin.set("status", status);
        admin.set("groupid", 0L);
        MemoryStore.save("wf_admin_user", admin);
    }
}
