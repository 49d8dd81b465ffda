/*
 * Runs three console steps in sequence: saving a new template through its form, saving it again
 * from its designer, and opening the batch add of delegations. Each step is a supplier that is
 * called in turn, so the second step can read the pk of the template the first step saved.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** data/'s administrator saves a new process template in its designer and opens the batch add of delegations from their list. */
class DataAdministratorItemsConsoleTest {

    @AfterEach
    void clear() {
        // Deletes each template's resource before the templates are cleared, because once the
        // templates are gone nothing links to those resources.
        for (kd.bos.dataentity.entity.DynamicObject t : MemoryStore.table("wf_proctemplate")) {
            MemoryStore.delete("wf_resource", new QFilter[] {new QFilter("id", "=", t.get("resourceid"))});
        }
        MemoryStore.table("wf_proctemplate").clear();
        MemoryStore.table("wf_delegatesetting").clear();
    }

    @Test
    void templateSavesAndBatchAddOpens() throws Exception {
        // The first step fills the required fields (identification, bill, org and category) and
        // saves; the template row it creates is read by the next supplier.
        String text = ConsoleRun.text(ConsoleRun.runSteps(() -> String.join("\n", "open wf_proctemplate", "set identification tpl_a",
            "set entity \"er_dailyreimbursebill\"", "set org 100000", "set category 100000990001", "op save"),
            () -> {
                // The pk is wrapped in quotes so it goes into both the templateId parameter and
                // the loadData JSON as a string.
                String id = "\"" + MemoryStore.table("wf_proctemplate").get(0).getPkValue() + "\"";
                return "open wf_designer_parent_page\nopen wf_proctemplatedesigner model_type=WorkflowModel templateId=" + id
                    + "\ninvoke workflowdesigner loadData wf_proctemplatedesigner {\"templateId\":" + id + "}\nitem item_save";
            },
            () -> "open wf_delegatesetting\nitem multiaddnew"));
        assertTrue(text.contains("showSuccessNotification 保存成功。"), text);
        // The batch-add form opens with no parameters and reports back through the batchAddition
        // callback.
        assertTrue(text.contains("showForm wf_multidelegatesetting {} callback=batchAddition"), text);
    }
}
