/*
 * Opens wf_admin_update through ConsoleRun and clicks OK, then inspects the migrated rows in
 * MemoryStore and the legacy t_wf_admins tables through DB.query. The admin-update cache is
 * cleared and the store emptied before the run, and the store is emptied again in the finally
 * block.
 */
package kd.bos.workflow.runtime.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The upgrade page's OK button migrates legacy admins into groups of their own and rebuilds the root group from the role. */
class WfAdminDataUpdaterConsoleTest {

    @Test
    void okMigratesLegacyAdmins() throws Exception {
        // Pages opened before may have marked the migration as done.
        kd.bos.workflow.engine.impl.cache.WfCacheHelper.removeAdminUpdateCache();
        MemoryStore.clear();
        // Admins, users and the role are store rows of the data folder; the legacy t_wf_admins* rows its t_ tables.
        List<String> lines = ConsoleRun.runIn("WfAdminDataUpdaterConsoleTest", "open wf_admin_update", "click btnok");
        try {
            assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
            List<DynamicObject> groups = MemoryStore.table("wf_admin_group");
            // Two groups result: one numbered 1001 with org view type 01, and one named after user
            // 2002; admin 12 ends in the group whose id is 12.
            assertEquals(2, groups.size());
            assertEquals("1001", groups.get(0).get("number"));
            assertEquals("01", groups.get(0).get("orgviewtype"));
            assertEquals("user2002分组", groups.get(1).getLocaleString("groupname").getLocaleValue());
            assertEquals(12L, MemoryStore.findById("wf_admin_user", 12L).getLong("groupid"));
            // Root group 100000 ends with a single admin, user2003.
            List<DynamicObject> root = MemoryStore.find("wf_admin_user", new QFilter[] {new QFilter("groupid", "=", 100000L)});
            assertEquals(1, root.size());
            assertEquals("user2003", root.get(0).get("adminname"));
            // Legacy row 13 is deleted, and row 12's entry keeps fincludesuborg as 2; the query
            // lambda returns 0 when no row is found.
            assertEquals(0, (int) DB.query(DBRoute.workflow, "select fid from t_wf_admins where fid = 13", rs -> rs.next() ? 1 : 0));
            assertEquals("2", DB.query(DBRoute.workflow, "select fincludesuborg from t_wf_adminsentry where fid = 12",
                rs -> rs.next() ? rs.getString(1) : null));
        } finally {
            MemoryStore.clear();
        }
    }
}
