/*
 * Checks that the business-flow template designer loads a template's graph and writes it back on
 * save. The test stores a resource holding the graph, a BizFlow template pointing at it and a
 * permission row. It then runs console commands in a fixed order: parent page, designer, loadData,
 * autolayout, save. The assertions check the client payload, the save notice and the validation
 * call, and then read back the stored resource. The three tables are cleared after each test.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The business-flow template designer opens the template's graph and saves the laid-out graph into the template's resource. */
class BizFlowProcTemplateDesignerConsoleTest {

    /**
     * The graph is written with single quotes and turned into JSON by the replace. It has a start
     * and an end shape, both at (0,0) and sized 150 by 50, and no flows.
     */
    private static final String GRAPH = ("{'resourceId':'node_1','stencil':{'id':'BPMNDiagram'},'properties':{'process_id':'Biz7','number':'Biz7',"
        + "'name':'Order flow'},'childShapes':[{'resourceId':'start','stencil':{'id':'StartSignalEvent'},'properties':{'number':'start','name':'Start'},"
        + "'bounds':{'upperLeft':{'x':0,'y':0},'lowerRight':{'x':150,'y':50}},'outgoing':[]},"
        + "{'resourceId':'end','stencil':{'id':'EndNoneEvent'},'properties':{'number':'end','name':'End'},"
        + "'bounds':{'upperLeft':{'x':0,'y':0},'lowerRight':{'x':150,'y':50}},'outgoing':[]}]}").replace('\'', '"');

    /**
     * MemoryStore tables outlive a single test, so these rows are cleared to keep them out of
     * other tests.
     */
    @AfterEach
    void clear() {
        for (String t : new String[] {"wf_proctemplate", "wf_resource", "perm_userpermission"}) {
            MemoryStore.table(t).clear();
        }
    }

    @Test
    void savesTheGraphIntoTheTemplate() throws Exception {
        JSONObject resource = new JSONObject();
        resource.put("id", 80L);
        resource.put("data", GRAPH);
        // Resource 80 holds the graph as a JSON string; template 8 below points at it through
        // resourceid 80.
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", resource));
        MemoryStore.save("wf_proctemplate", MemoryStore.fromJson("wf_proctemplate",
            JSONObject.parseObject("{\"id\":8,\"number\":\"BIZ8\",\"resourceid\":80,\"processtype\":\"BizFlow\"}")));
        // Adds a permission row for user 1001 alongside the template; the permitem value is used
        // exactly as written.
        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission", JSONObject.parseObject("{\"user\":1001,\"permitem\":\"0=KX5+QVF5+R\"}")));
        // The designer is opened after its parent page, and loadData must come before autolayout
        // and save, so that the save writes the laid-out bounds.
        List<String> lines = ConsoleRun.run("open wf_designer_parent_page", "open bpm_proctemplatedesigner templateId=\"8\" model_type=BizFlowModel",
            "invoke workflowdesigner loadData bpm_proctemplatedesigner {\"templateId\":\"8\"}", "item autolayout", "item item_save");
        String text = ConsoleRun.text(lines);
        // The graph XML arrives embedded inside a JSON string, which is why the mxCell attribute
        // quotes appear backslash-escaped.
        assertTrue(text.contains("\"flowType\":\"BizFlow\"") && text.contains("mxCell id=\\\"end\\\" value=\\\"End\\\""), text);
        assertTrue(text.contains("showSuccessNotification 保存成功。"), text);
        // After saving, the designer is sent the validation findings, and the first one names the
        // start activity.
        assertTrue(text.contains("invokeControlMethod workflowdesigner validate [[{\"activityId\":\"start\""), text);
        String saved = MemoryStore.findById("wf_resource", 80L).getString("data");
        // Both shapes were stored at (0,0); the saved start shape sitting at x 45.0, y 20.0 shows
        // that autolayout's result reached wf_resource.
        assertTrue(saved.contains("\"upperLeft\":{\"x\":45.0,\"y\":20.0}"), saved);
    }
}
