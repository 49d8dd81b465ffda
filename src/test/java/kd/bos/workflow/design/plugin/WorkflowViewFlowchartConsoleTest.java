/*
 * Seeds an instance whose definition 6001 has no row, grants a permission, then loads the
 * flowchart with showButtons on. One view log shows both the admin buttons' visibility and the tip
 * for an instance without flow records.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The instance flowchart loaded as its client asks: the admin buttons follow the user's permissions; an instance without flow records says so. */
class WorkflowViewFlowchartConsoleTest {

    @Test
    void adminButtonsFollowThePermissions() {
        // Only the instance row is seeded; there is no wf_processdefinition or wf_resource row,
        // which is the case the no-flow-records tip below covers.
        MemoryStore.save("wf_hiprocinst", MemoryStore.fromJson("wf_hiprocinst", JSON.parseObject(
            "{\"id\":5001,\"processdefinitionid\":6001,\"businesskey\":\"9001\",\"entitynumber\":\"er_expense\"}")));
        try {
            Launcher launcher = new Launcher();
            ViewOut.clear();
            launcher.getConsole().execute("open wf_designer_parent_page");
            launcher.getConsole().execute("open wf_viewflowchart");
            // The grant comes after the pages open and before loadData, the call whose showButtons
            // flag leads to the button visibility lines.
            DesignerConsole.grant("0YS1GTBP53D6");
            launcher.getConsole().execute("invoke workflowdesigner loadData wf_viewflowchart {\"procInstId\":\"5001\",\"showButtons\":\"true\"}");
            List<String> lines = ViewOut.lines();
            // Under this grant suspend must be shown and feiqi hidden; each line ends with the
            // button key in brackets.
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("setVisible true [suspend]"))
                && lines.stream().anyMatch(l -> l.endsWith("setVisible false [feiqi]")),
                lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showTipNotification 该单据所在流程没有节点流转信息。")), lines.toString());
        } finally {
            // perm_userpermission is cleared too, so the grant does not carry into other tests.
            MemoryStore.table("wf_hiprocinst").clear();
            MemoryStore.table("perm_userpermission").clear();
        }
    }
}
