/*
 * Checks the two ways a template comes into being. In the first test the template form saves a new
 * template; a second run opens it in the designer, saves it and shows its process panel. In the
 * second test a template is saved from a model's designer and then opened in the template designer
 * to check its graph. Both runs read the stored rows between console runs to find the pk the next
 * run needs.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * A new process template opens as new: it is given a number, saves and opens its designer, which loads its graph (its process
 * panel shows the bill and org) and saves it; saved as template from data/'s designer, a template holds the model's graph.
 */
class WorkflowProcTemplateNewConsoleTest {

    @AfterEach
    void clear() {
        // Clears the bill and org tables as well as the template and resource tables, so no rows
        // from these runs remain.
        for (String table : new String[] {"wf_proctemplate", "wf_resource", "bos_entityobject", "bos_org"}) {
            MemoryStore.table(table).clear();
        }
    }

    @Test
    void newTemplateGetsANumberAndSaves() throws Exception {
        // The form is given a name, identification, bill, org and category before it saves.
        List<String> lines = ConsoleRun.runIn("WorkflowProcTemplateNewConsoleTest", "open wf_proctemplate",
            "set name {\"zh_CN\":\"Claims\"}", "set identification tpl_claim", "set entity \"er_expense\"", "set org 100000",
            "set category 3001", "op save");
        assertTrue(ConsoleRun.has(lines, "setValue number WF_PROCTEMPLATE-"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "showForm wf_proctemplatedesigner {\"model_type\":\"WorkflowModel\""), lines.toString());
        // Exactly one template may carry the identification tpl_claim after the save.
        List<DynamicObject> saved = MemoryStore.find("wf_proctemplate", new QFilter[] {new QFilter("identification", "=", "tpl_claim")});
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getString("number").startsWith("WF_PROCTEMPLATE-"));
        // The pk is wrapped in quotes so it goes into both the templateId parameter and the
        // loadData JSON as a string.
        String id = "\"" + saved.get(0).getPkValue() + "\"";
        // The designer is loaded and saved first; only then does the change on node_1 bring up the
        // process panel.
        lines = ConsoleRun.runIn("WorkflowProcTemplateNewConsoleTest", "open wf_designer_parent_page",
            "open wf_proctemplatedesigner model_type=WorkflowModel templateId=" + id,
            "invoke workflowdesigner loadData wf_proctemplatedesigner {\"templateId\":" + id + "}", "item item_save",
            "invoke workflowdesigner change wf_proctemplatedesigner BPMNDiagram node_1 {}");
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 保存成功。"), lines.toString());
        // The process panel shows the template's bill by its name, followed directly by the org as
        // an object of the bos_org type.
        assertTrue(ConsoleRun.text(lines).contains("setValue entrabillname Expense claim\nsetValue orgunitid {\"dataEntityType\":{\"alias\":\"bos_org\""), lines.toString());
    }

    @Test
    void modelSavedAsTemplateKeepsItsGraph() throws Exception {
        // From the model list, model 100000960001 is opened in its designer and loaded; its
        // save-as-template form is filled and saved; then the template list is listed.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "list", "select 100000960001", "item baredit", "shown",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"100000960001\"}", "item saveastemplate", "shown",
            "set identification tpl_claim", "set category 3001", "op saveastpl", "open wf_proctemplate_list", "list"));
        // The new template takes its name from the model, the AuditFlow type and a
        // WF_PROCTEMPLATE- number, and the list shows exactly one row.
        assertTrue(text.contains("setValue name {\"zh_CN\":\"Expense claim\"}") && text.contains("setValue processtype AuditFlow")
            && text.contains("setValue number WF_PROCTEMPLATE-") && text.contains("rows 1"), text);
        // The template saved from the model is the only row, so get(0) picks it up.
        String id = "\"" + MemoryStore.table("wf_proctemplate").get(0).getPkValue() + "\"";
        text = ConsoleRun.text(ConsoleRun.run("open wf_designer_parent_page", "open wf_proctemplatedesigner model_type=WorkflowModel templateId=" + id,
            "invoke workflowdesigner loadData wf_proctemplatedesigner {\"templateId\":" + id + "}"));
        // The model's graph carries over, including its Manager approval audit task.
        assertTrue(text.contains("value=\\\"Manager approval\\\" style=\\\"AuditTask\\\""), text);
    }
}
