/*
 * Seeds a history instance, its process definition and that definition's resource. It then drives
 * the console through the parent page, the flowchart page and a loadData call for instance 5101,
 * and checks the recorded view lines. The asserts pass only if the graph text stored in the
 * resource is what gets opened.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The instance flowchart opens the designer on the graph of the instance's stored process. */
class WorkflowViewFlowchartChartConsoleTest {

    @Test
    void opensTheInstanceGraph() {
        // The rows link by id: instance 5101 names definition 6101 through processdefinitionid,
        // and 6101 names resource 7101 through resourceid, whose data is the graph text searched
        // for below.
        MemoryStore.save("wf_hiprocinst", MemoryStore.fromJson("wf_hiprocinst", JSON.parseObject(
            "{\"id\":5101,\"processinstanceid\":5101,\"processdefinitionid\":6101,\"businesskey\":\"9101\",\"entitynumber\":\"er_expense\"}")));
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition", JSON.parseObject(
            "{\"id\":6101,\"key\":\"Proc_chart\",\"resourceid\":7101,\"enable\":\"enable\"}")));
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", JSON.parseObject(
            "{\"id\":7101,\"data\":\"<mxGraphModel>chart-of-5101</mxGraphModel>\"}")));
        try {
            Launcher launcher = new Launcher();
            ViewOut.clear();
            // The parent page is opened before the flowchart page, and loadData is sent to the
            // workflowdesigner control with procInstId as a string.
            launcher.getConsole().execute("open wf_designer_parent_page");
            launcher.getConsole().execute("open wf_viewflowchart");
            launcher.getConsole().execute("invoke workflowdesigner loadData wf_viewflowchart {\"procInstId\":\"5101\"}");
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.contains("open") && l.contains("chart-of-5101")), lines.toString());
            // An instance whose graph was found must not also get the no-flow-records tip that
            // WorkflowViewFlowchartConsoleTest expects.
            assertTrue(lines.stream().noneMatch(l -> l.contains("没有节点流转信息")), lines.toString());
        } finally {
            // The tables are cleared whole, not by id, so any rows other tests left in them go as
            // well.
            MemoryStore.table("wf_hiprocinst").clear();
            MemoryStore.table("wf_processdefinition").clear();
            MemoryStore.table("wf_resource").clear();
        }
    }
}
