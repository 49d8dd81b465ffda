/*
 * Runs two scripts in one session. The first publishes model 100000960001 from the designer; the
 * second exports the resulting definition and imports the exported zip back with the cover
 * strategy. The finally block removes what publishing created and clears the model's version.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A process the designer published is exported from the management list and its unchanged file imported again there covers it. */
class SchemeExportReimportConsoleTest {

    @Test
    void importsTheExportedFile() throws Exception {
        // The published definition is found by the model's key, since its id is assigned when it
        // is published.
        QFilter[] ofModel = {new QFilter("key", "=", "Proc_claim")};
        try {
            // The second script is a supplier, so the definition it selects is looked up as its
            // script is built, after the first script has published it.
            String text = ConsoleRun.text(ConsoleRun.runSteps(() -> String.join("\n", "open wf_model", "list", "select 100000960001",
                "item baredit", "shown", "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}",
                "item item_publish", "shown", "click btnok", "close"),
                () -> String.join("\n", "open wf_processdefinition", "select " + MemoryStore.find("wf_processdefinition", ofModel).get(0).getPkValue(),
                    "item barexport", "shown", "click confirmbtn", "close", "item barimport", "shown",
                    "upload attachmentpanelap Proc_claim.zip", "click btnok", "shown", "set strategyfornodiff COVER", "click btnok", "close", "close")));
            // The export succeeded, and no error was shown in either script.
            assertTrue(text.contains("showSuccessNotification 导出成功。") && !text.contains("showErrorNotification"), text);
            // The unchanged process gets the no-difference strategy combo with create and cover,
            // and importing with cover succeeds.
            assertTrue(text.contains("setComboItems strategyfornodiff [\"CREATE:新建\",\"COVER:覆盖\"]") && text.contains("覆盖导入成功"), text);
            // Covering leaves one definition for the key instead of adding another.
            assertEquals(1, MemoryStore.find("wf_processdefinition", ofModel).size());
        } finally {
            // Each definition's dynamic config and resource are deleted by the ids read from it,
            // before the definitions themselves are deleted.
            for (DynamicObject definition : MemoryStore.find("wf_processdefinition", ofModel)) {
                MemoryStore.delete("wf_processdynamicconfig", new QFilter[] {new QFilter("processdefinitionid", "=", definition.getPkValue())});
                MemoryStore.delete("wf_resource", new QFilter[] {new QFilter("id", "=", definition.get("resourceid"))});
            }
            MemoryStore.delete("wf_processdefinition", ofModel);
            // Clearing the version undoes the publish step's change to the stored model.
            MemoryStore.findById("wf_model", 100000960001L).set("version", null);
        }
    }
}
