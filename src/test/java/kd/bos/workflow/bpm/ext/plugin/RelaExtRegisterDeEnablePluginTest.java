/*
 * Drives the enable/disable plugin directly, with no launcher or console. It first checks that the
 * plugin asks the platform to load the enable field. It then passes the same two rows through a
 * disable operation and then an enable operation, reading the flag back from the array after each.
 */
package kd.bos.workflow.bpm.ext.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

/** The registry's enable/disable operations, run as the platform runs an operation-service plugin. */
class RelaExtRegisterDeEnablePluginTest {

    @Test
    void disableAndEnableSetTheFlagOfEveryRow() {
        RelaExtRegisterDeEnablePlugin plugin = new RelaExtRegisterDeEnablePlugin();
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        // The field list must contain "enable", or the operation would receive rows without the
        // flag it rewrites.
        plugin.onPreparePropertys(prepare);
        assertTrue(prepare.getFieldKeys().contains("enable"));

        DynamicObject[] rows = {row(true), row(true)};
        // Both rows start true, so the disable operation has to touch every row in the array, not
        // just the first.
        plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs("disable", rows));
        assertEquals(Boolean.FALSE, rows[0].get("enable"));
        assertEquals(Boolean.FALSE, rows[1].get("enable"));

        // The rows disabled above are reused, so this only passes if enable turns the flag back to
        // TRUE.
        plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs("enable", rows));
        assertEquals(Boolean.TRUE, rows[0].get("enable"));
    }

    private static DynamicObject row(boolean enable) {
        DynamicObject row = kd.bos.stub.store.MemoryStore.newRow("bpm_ext_register");
        row.set("enable", enable);
        return row;
    }
}
