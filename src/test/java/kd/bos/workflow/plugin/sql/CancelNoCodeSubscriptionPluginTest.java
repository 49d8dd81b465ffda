package kd.bos.workflow.plugin.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/** The upgrade hook removes the no-code event subscription only while its business cloud is absent. */
class CancelNoCodeSubscriptionPluginTest {

    private static int rows(String table) {
        return DB.query(DBRoute.workflow, "select count(*) from " + table, null, rs -> rs.next() ? rs.getInt(1) : 0);
    }

    private static void seed(boolean withCloud) {
        DB.execute(DBRoute.workflow, "delete from t_meta_bizcloud", null);
        DB.execute(DBRoute.workflow, "delete from t_evt_subscription", null);
        DB.execute(DBRoute.workflow, "delete from t_evt_subscription_l", null);
        if (withCloud) {
            DB.execute(DBRoute.meta, "insert into t_meta_bizcloud (fid) values (?)", new Object[] {"2HGKCE94QELW"});
        }
        DB.execute(DBRoute.workflow, "insert into t_evt_subscription (fid) values (?)", new Object[] {2112438341893171200L});
        DB.execute(DBRoute.workflow, "insert into t_evt_subscription (fid) values (?)", new Object[] {7L});
        DB.execute(DBRoute.workflow, "insert into t_evt_subscription_l (fpkid, fid) values (?, ?)",
            new Object[] {"4MGH01GG28SP", 2112438341893171200L});
    }

    @Test
    void deletesTheSubscriptionOnlyWithoutTheNoCodeCloud() {
        CancelNoCodeSubscriptionPlugin plugin = new CancelNoCodeSubscriptionPlugin();
        seed(true);
        assertTrue(plugin.afterExecuteSqlWithResult("1", "1", "wfs", "x.sql").isSuccess());
        assertEquals(2, rows("t_evt_subscription"));
        assertEquals(1, rows("t_evt_subscription_l"));

        seed(false);
        assertTrue(plugin.afterExecuteSqlWithResult("1", "1", "wfs", "x.sql").isSuccess());
        assertEquals(1, rows("t_evt_subscription"));
        assertEquals(0, rows("t_evt_subscription_l"));
    }
}
