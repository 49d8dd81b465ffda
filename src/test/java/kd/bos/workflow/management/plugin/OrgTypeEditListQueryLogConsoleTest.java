/*
 * Opens the org-type list plugin by class name with row 601 already selected and clicks the query
 * item twice: first with the grant table emptied, then with a single grant saved.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Org-type change logs: refused without the query permission, otherwise the change-log list opens. */
class OrgTypeEditListQueryLogConsoleTest {

    /**
     * Naming the plugin class and a preselected row lets each run skip the list and selection
     * steps.
     */
    private static final String OPEN = "open kd.bos.workflow.management.plugin.OrgTypeEditListPlugin selectedRows=601";

    @Test
    void queryOpensChangeLogsOnlyWithPermission() throws Exception {
        // Emptying the grant table first keeps the refusal independent of rows left by other
        // tests.
        MemoryStore.table("perm_grant").clear();
        String text = ConsoleRun.text(ConsoleRun.run(OPEN, "item query"));
        assertTrue(text.contains("showTipNotification 您没有查询的权限。"), text);
        // With this single grant saved, the same script is expected to open the change-log list
        // instead of refusing.
        DynamicObject row = MemoryStore.newRow("perm_grant");
        row.set("id", 1L);
        row.set("userid", 1001L);
        row.set("appid", "a479ec06000000ac");
        row.set("entity", "wf_orgtype");
        row.set("permitem", "47150e89000000ac");
        MemoryStore.save("perm_grant", row);
        text = ConsoleRun.text(ConsoleRun.run(OPEN, "item query"));
        // The table is cleared before the assert, so a failing assert still leaves no grant
        // behind.
        MemoryStore.table("perm_grant").clear();
        assertTrue(text.contains("showForm wf_basechangelogs"), text);
    }
}
