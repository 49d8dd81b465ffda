/*
 * Runs the org-type list on the data loaded for this class's name and checks, in one script, the
 * toggle buttons for the ticked type, the change-log form and the delete.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The org type list: the ticked type offers disable while enabled, its change log opens, and deleting it removes the row. */
class OrgTypeEditListConsoleTest {

    /** The permission granted from the data folder does not outlast the test. */
    @AfterEach
    void dropPermission() {
        // Both filters are needed so that only this entity's grant of this item is removed.
        MemoryStore.delete("perm_userpermission", new QFilter[] {new QFilter("entity", "=", "wf_orgtype"), new QFilter("permitem", "=", "47150e89000000ac")});
    }

    @Test
    void showsTheLogAndDeletes() throws Exception {
        // runIn loads the data for the named class first; the trailing list step shows the rows
        // left after the delete.
        String text = ConsoleRun.text(ConsoleRun.runIn("OrgTypeEditListConsoleTest", "open wf_orgtype_editlist", "list",
            "select 18601", "invoke billlistap listRowClick [18601]", "item query", "op delete", "list"));
        // The ticked type is enabled: it can be disabled, not enabled.
        assertTrue(text.contains("setEnable false [enable]\nsetEnable true [baritemap2]"), text);
        // The type's number appears in the output, and the query item shows a form.
        assertTrue(text.contains("ot_18601") && text.contains("showForm "), text);
        // Nothing after the select step shows the type's number, so the final list no longer holds
        // the deleted row.
        assertTrue(!text.substring(text.lastIndexOf("select 18601")).contains("ot_18601"), text);
    }
}
