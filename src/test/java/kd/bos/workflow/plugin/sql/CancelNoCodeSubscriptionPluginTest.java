package kd.bos.workflow.plugin.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/** The upgrade step deletes the no-code event subscription only when the no-code business cloud is absent. */
class CancelNoCodeSubscriptionPluginTest {

    private static int count(String table) {
        return DB.query(DBRoute.workflow, "select count(*) from " + table, rs -> rs.next() ? rs.getInt(1) : 0);
    }

    @Test
    void subscriptionDeletedOnlyWithoutNoCodeCloud() {
        DB.execute(DBRoute.workflow, "delete from t_meta_bizcloud", null);
        DB.execute(DBRoute.workflow, "insert into t_evt_subscription (fid) values (?)", new Object[] {2112438341893171200L});
        DB.execute(DBRoute.workflow, "insert into t_evt_subscription_l (fpkid, fid) values (?, ?)",
            new Object[] {"4MGH01GG28SP", 2112438341893171200L});
        DB.execute(DBRoute.meta, "insert into t_meta_bizcloud (fid) values (?)", new Object[] {"2HGKCE94QELW"});

        new CancelNoCodeSubscriptionPlugin().afterExecuteSqlWithResult("1", "1", "wfs", "a.sql");
        assertEquals(1, count("t_evt_subscription"));
        assertEquals(1, count("t_evt_subscription_l"));

        DB.execute(DBRoute.meta, "delete from t_meta_bizcloud", null);
        new CancelNoCodeSubscriptionPlugin().afterExecuteSqlWithResult("1", "1", "wfs", "a.sql");
        assertEquals(0, count("t_evt_subscription"));
        assertEquals(0, count("t_evt_subscription_l"));
    }
}
