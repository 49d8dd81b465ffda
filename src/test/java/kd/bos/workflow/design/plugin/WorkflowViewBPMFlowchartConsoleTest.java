/*
 * Stores a task on UserTask_1 of instance 5201, opens the business flowchart and over it the float
 * layer for that instance and cell. Selecting row 0 of the float layer must make the flowchart
 * view underneath call its designer to refresh the bill summary and approval records for instance
 * 5201.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** A row clicked on the float layer makes the business flowchart under it refresh summary and records for that instance. */
class WorkflowViewBPMFlowchartConsoleTest {

    @Test
    void floatLayerRowRefreshesTheFlowchart() {
        // The float layer lists this task for procInstId 5201 and cell UserTask_1, so row 0
        // exists.
        MemoryStore.save("wf_task", MemoryStore.fromJson("wf_task", JSON.parseObject(
            "{\"id\":5301,\"taskdefinitionkey\":\"UserTask_1\",\"processinstanceid\":5201}")));
        try {
            Launcher launcher = new Launcher();
            ViewOut.clear();
            launcher.getConsole().execute("open bpm_viewflowchart");
            launcher.getConsole().execute("open bpm_floatlayertpl_default procInstId=\"5201\" cellId=\"UserTask_1\"");
            launcher.getConsole().execute("row entryentity 0");
            List<String> lines = ViewOut.lines();
            // The line must come from the bpm_viewflowchart view, not the float layer, which shows
            // the row click reached the view underneath.
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("[bpm_viewflowchart-")
                && l.contains("invokeControlMethod workflowdesigner updateBillSummaryAndApprovalRecord") && l.contains("5201")),
                lines.toString());
        } finally {
            // The seeded task is removed even when the assertion fails.
            MemoryStore.table("wf_task").clear();
        }
    }
}
