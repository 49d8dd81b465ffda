/*
 * Runs the upgrade plugin through the console against two data folders, one with the cloud and one
 * without it. After each run it counts the subscription rows with SQL.
 */
package kd.bos.workflow.plugin.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.workflow.ConsoleRun;

/** The upgrade hook removes the no-code event subscription only while its business cloud is absent (t_ tables of the data folder). */
class CancelNoCodeSubscriptionPluginTest {

    /**
     * Console command naming the plugin class; the same command is reused for both folders.
     */
    private static final String UPGRADE = "upgrade " + CancelNoCodeSubscriptionPlugin.class.getName() + " 1 1 wfs x.sql";

    private static int rows(String table) {
        // count(*) yields one row, and the 0 fallback covers an empty result set.
        return DB.query(DBRoute.workflow, "select count(*) from " + table, null, rs -> rs.next() ? rs.getInt(1) : 0);
    }

    @Test
    void deletesTheSubscriptionOnlyWithoutTheNoCodeCloud() throws Exception {
        // With the cloud present nothing is removed, so two subscription rows and one language row
        // remain.
        assertTrue(ConsoleRun.has(ConsoleRun.runIn("CancelNoCodeSubscriptionPluginTest/cloud", UPGRADE), "success=true"));
        assertEquals(2, rows("t_evt_subscription"));
        assertEquals(1, rows("t_evt_subscription_l"));

        // Without the cloud, one subscription and its language row are deleted.
        assertTrue(ConsoleRun.has(ConsoleRun.runIn("CancelNoCodeSubscriptionPluginTest", UPGRADE), "success=true"));
        assertEquals(1, rows("t_evt_subscription"));
        assertEquals(0, rows("t_evt_subscription_l"));
    }
}
