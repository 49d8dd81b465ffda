/*
 * Seeds one execution at node audit for instance 5201, opens the flowchart and runs the skip flow:
 * set the instance id, click skip, then answer the node picker. The asserts check that the picker
 * opened, that success was notified, and that the stored execution now sits at the chosen node.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The instance flowchart's "skip" button: the node picker's answer moves the instance to the chosen node. */
class WorkflowViewFlowchartSkipConsoleTest {

    @Test
    void skipMovesTheInstanceToThePickedNode() {
        // This is the execution the skip must move; its activityid audit matches the srcId of the
        // picker answer below.
        MemoryStore.save("wf_execution", MemoryStore.fromJson("wf_execution", JSON.parseObject(
            "{\"id\":900201,\"processinstanceid\":5201,\"activityid\":\"audit\"}")));
        try {
            Launcher launcher = new Launcher();
            launcher.getConsole().execute("open wf_designer_parent_page");
            launcher.getConsole().execute("open wf_viewflowchart");
            // The log is cleared after both pages open, so the asserts see only what the skip
            // steps print.
            ViewOut.clear();
            // The steps run in this order: procinstid is set on the page model, the skip item
            // opens the wf_skipnode picker, and the callback answers it with target end, source
            // audit and a zh_CN reason.
            for (String c : new String[] {"set procinstid \"5201\"", "item skip",
                "callback wf_skipnode {\"id\":\"end\",\"srcId\":\"audit\",\"reason\":{\"zh_CN\":\"late\"}}"}) {
                launcher.getConsole().execute(c);
            }
            List<String> lines = ViewOut.lines();
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_skipnode") && l.endsWith("callback=wf_skipnode")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 跳转成功。")), lines.toString());
            // The row is read back from the store, so this checks the saved activityid, not only
            // the page output.
            assertEquals("end", MemoryStore.findById("wf_execution", 900201L).getString("activityid"));
        } finally {
            // The execution is deleted by id, so other wf_execution rows stay.
            MemoryStore.delete("wf_execution", new QFilter[] {new QFilter("id", "=", 900201L)});
        }
    }
}
