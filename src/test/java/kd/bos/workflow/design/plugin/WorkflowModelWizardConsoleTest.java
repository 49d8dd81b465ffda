/*
 * Runs the approval-flow wizard end to end. A first save with no process code is refused. Once the
 * code, bill, organisation and category are set, the model is saved, its designer opens and the
 * wizard closes. The second test builds a model through the list's new-model path, exports it,
 * opens and publishes it in the designer, and checks the stored name and empty description. The
 * first test also loads the saved model in the designer to see the generated chart.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The approval-flow wizard: base data is checked, then the model is saved and its designer opened; the list exports it and the designer keeps its name and empty description. */
class WorkflowModelWizardConsoleTest {

    @Test
    void savesTheBaseModelAndOpensItsDesigner() throws Exception {
        // The wizard's organisation and category steps point at ids 100000 and 10, so rows with
        // those ids are saved first.
        MemoryStore.table("wf_model").clear();
        DynamicObject org = MemoryStore.newRow("bos_org");
        org.set("id", 100000L);
        org.set("name", "HQ");
        MemoryStore.save("bos_org", org);
        DynamicObject category = MemoryStore.newRow("wf_processcagetory");
        category.set("id", 10L);
        MemoryStore.save("wf_processcagetory", category);

        // buttonbasesave is clicked twice on purpose. The first click, with nothing filled in,
        // must raise the missing-code error. The second, after all fields are set, saves the
        // model.
        List<String> lines = ConsoleRun.run("open wf_modelwizard", "click buttonbasesave", "set key Proc_leave",
            "callback entrabillname {\"id\":\"LEAVE01\",\"number\":\"wf_leavebill\",\"name\":\"请假单\"}",
            "set orgunitid 100000", "set category 10", "click buttonbasesave");
        String text = ConsoleRun.text(lines);
        assertTrue(text.contains("showErrorNotification 请填写“流程编码”。"), text);
        assertTrue(text.contains("setValue name {\"zh_CN\":\"请假单审批流程\"}"), text);
        // Exactly one model with the key must exist, so a double save would fail here.
        List<DynamicObject> models = MemoryStore.find("wf_model", new QFilter[] {new QFilter("key", "=", "Proc_leave")});
        assertEquals(1, models.size(), text);
        assertEquals("Proc_leave", models.get(0).get("key"));
        assertTrue(text.contains("showForm ide_workflowdesigner {\"model_type\":\"WorkflowModel\",\"id\":\""
            + models.get(0).getPkValue() + "\"}"), text);
        assertTrue(text.endsWith("close"), text);

        // The designer shows the saved model's start and end, joined by its flow.
        String designer = ConsoleRun.text(ConsoleRun.run("open wf_designer_parent_page",
            "open ide_workflowdesigner id='" + models.get(0).getPkValue() + "' model_type=WorkflowModel",
            "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"" + models.get(0).getPkValue() + "\"}"));
        // The generated chart names its events from the model key, an element type and a counter:
        // Proc_leave_StartSignalEvent1 and Proc_leave_EndNoneEvent3. The quotes are escaped
        // because the chart text sits inside a JSON string.
        assertTrue(designer.contains("source=\\\"Proc_leave_StartSignalEvent1\\\" target=\\\"Proc_leave_EndNoneEvent3\\\""), designer);
    }

    @Test
    void wizardModelExportsAndKeepsItsName() throws Exception {
        // The same filter is used to find the new model and to delete it at the end.
        QFilter[] ofModel = {new QFilter("key", "=", "Proc_claim2")};
        // This test does not empty wf_model first. The finally block removes only the Proc_claim2
        // model, whether the assertions pass or not.
        try {
            ConsoleRun.run("open wf_model", "op new", "shown", "set key Proc_claim2",
                "callback entrabillname {\"id\":\"er_dailyreimbursebill\",\"number\":\"er_dailyreimbursebill\",\"name\":\"Expense claim\"}",
                "set orgunitid 100000", "set category 100000990001", "click buttonbasesave", "close");
            Object id = MemoryStore.find("wf_model", ofModel).get(0).getPkValue();
            // One run covers, in order: list, tick the new model, SQL export, model export, edit,
            // designer load, save and publish. The checks below all read the combined output.
            String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "list", "select " + id, "item barexportsql", "item barexportmodel",
                "item baredit", "shown", "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"" + id + "\"}", "item item_save",
                "item item_publish"));
            // The model export offers the model key as the default file name, and the zip is named
            // Proc_claim2.zip.
            assertTrue(text.contains("/Proc_claim2.zip") && text.contains("showForm wf_modifyexportfilename {\"key\":\"Proc_claim2\""), text);
            // Publishing shows a deployment confirm carrying the code and the name built from the
            // bill name plus the fixed suffix.
            assertTrue(text.contains("showForm wf_modeldeploymentconfirm {\"message\":{\"number\":\"Proc_claim2\",\"name\":\"Expense claim审批流程\""), text);
            // After the designer's save and publish, the stored description is still the empty
            // string, not null.
            assertEquals("", MemoryStore.find("wf_model", ofModel).get(0).get("description"));
        } finally {
            MemoryStore.delete("wf_model", ofModel);
        }
    }
}
