/*
 * Walks the approval-flow wizard past its base-data step. It chooses two approval levels plus
 * their decision, reject and edit options, then uses the save-with-details button. Both level rows
 * must appear in the status grid. The stored model's resources must contain both audit node names,
 * and the designer must open on the new model.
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

/** The approval-flow wizard's steps: two approval levels give their status rows, and "save with details" stores a model with both audit nodes. */
class WorkflowModelWizardStepsConsoleTest {

    @Test
    void detailedSaveBuildsTheApprovalLevels() throws Exception {
        MemoryStore.table("wf_model").clear();
        DynamicObject org = MemoryStore.newRow("bos_org");
        org.set("id", 100000L);
        org.set("name", "HQ");
        MemoryStore.save("bos_org", org);
        DynamicObject category = MemoryStore.newRow("wf_processcagetory");
        category.set("id", 10L);
        MemoryStore.save("wf_processcagetory", category);
        // Base data is filled first, then buttonnext1 leads to the level options and buttonnext2
        // to the status rows. buttonmoresave comes last, so it saves with the chosen levels. The
        // multi-select values are written with surrounding commas, for example ",1,2,".
        List<String> lines = ConsoleRun.run("open wf_modelwizard", "set key Proc_leave",
            "callback entrabillname {\"id\":\"LEAVE01\",\"number\":\"wf_leavebill\",\"name\":\"请假单\"}",
            "set orgunitid 100000", "set category 10", "click buttonnext1",
            "set comboapprovalseries \"2\"", "set comboyzjaudit \"0\"", "set mulcombodescision \",1,2,\"", "set mulcomboreject \",1,\"",
            "set comborejectedit \"2\"", "click buttonnext2", "click buttonmoresave");
        // Two approval levels give two entry rows named for level one and level two. The expected
        // trailing numbers are 1 and 3.
        assertTrue(ConsoleRun.has(lines, "setValue entrynode 一级审批 1") && ConsoleRun.has(lines, "setValue entrynode 二级审批 3"), lines.toString());
        List<DynamicObject> models = MemoryStore.find("wf_model", new QFilter[] {new QFilter("key", "=", "Proc_leave")});
        assertEquals(1, models.size(), lines.toString());
        // resources is read as a string, and both node names must appear in it as name= entries.
        String resources = String.valueOf(models.get(0).get("resources"));
        assertTrue(resources.contains("name=一级审批") && resources.contains("name=二级审批"), resources);
        assertTrue(ConsoleRun.has(lines, "showForm ide_workflowdesigner {\"model_type\":\"WorkflowModel\",\"id\":\"" + models.get(0).getPkValue() + "\"}"),
            lines.toString());
        // Empties wf_model again so the Proc_leave model does not remain for other tests. This
        // line is not reached if an assertion above fails.
        MemoryStore.table("wf_model").clear();
    }
}
