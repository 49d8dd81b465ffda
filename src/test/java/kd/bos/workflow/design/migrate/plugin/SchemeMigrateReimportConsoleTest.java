/*
 * Publishes model 100000960001 from the designer, then exports the resulting Proc_claim definition
 * from wf_processdefinition and imports it again through the wizard. The second script is a
 * supplier, so its MemoryStore.find looks up the definition the first script published. The checks
 * read the store directly for the row marked newest. Cleanup switches migration off and deletes
 * every Proc_claim definition, both the published one and the imported one.
 */
package kd.bos.workflow.design.migrate.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** With migration on, data/'s published process exported from the process list imports again as its newest version, disabled. */
class SchemeMigrateReimportConsoleTest {

    /**
     * The same key filter serves the lookup inside the script, the checks and the cleanup, so all
     * three see the same rows.
     */
    private static final QFilter[] OF_KEY = {new QFilter("key", "=", "Proc_claim")};

    @AfterEach
    void clear() throws Exception {
        Settings.set("workflow.config.enableProcessMigration", "false");
        MemoryStore.delete("wf_processdefinition", OF_KEY);
    }

    @Test
    void importedSchemeIsTheNewestVersion() throws Exception {
        Settings.set("workflow.config.enableProcessMigration", "true");
        String text = ConsoleRun.text(ConsoleRun.runSteps(() -> "open wf_model\nselect 100000960001\nitem baredit\nshown\n"
            + "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}\nitem item_publish\nshown\nclick btnok\nclose",
            () -> "open wf_processdefinition\nselect " + MemoryStore.find("wf_processdefinition", OF_KEY).get(0).getPkValue()
                + "\nitem barexport\nshown\nset filename sc1\nclick confirmbtn\nclose\nitem barimport\nshown\nupload attachmentpanelap sc1.zip\n"
                + "click nextbtn\nconfirm goToTheSecondStep Yes\nclick nextbtn\nclose"));
        assertTrue(text.contains("setValue state success"), text);
        List<DynamicObject> newest = MemoryStore.find("wf_processdefinition",
            new QFilter[] {OF_KEY[0], new QFilter("versionstate", "=", "newest")});
        // There must be exactly one newest row; two would mean the import left the published
        // version marked newest as well.
        assertEquals(1, newest.size(), text);
        // getString compares as text, so the version and suspensionstate values must equal the
        // strings "2".
        assertEquals("2", newest.get(0).getString("version"));
        assertEquals("2", newest.get(0).getString("suspensionstate"));
    }
}
