/*
 * Checks a template designer save from start to finish on an AuditFlow template whose graph has a
 * start, an audit task and a flow between them. The commands open the designer, load the data, lay
 * it out and save. The assertions cover the client graph, the save notice, the validation findings
 * and the bounds written back to wf_resource.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The template designer gives the client the template's graph; saving writes the laid-out graph into the template's resource and validates it. */
class ProcTemplateDesignerSaveConsoleTest {

    /**
     * Flow f1 joins start to audit; every shape starts at (0,0) with a 150 by 50 size, so any
     * other coordinates after saving come from autolayout.
     */
    private static final String GRAPH = ("{'resourceId':'node_1','stencil':{'id':'BPMNDiagram'},'properties':{'process_id':'Tpl7'},'childShapes':["
        + "{'resourceId':'start','stencil':{'id':'StartSignalEvent'},'properties':{'number':'start','name':'Start'},"
        + "'bounds':{'upperLeft':{'x':0,'y':0},'lowerRight':{'x':150,'y':50}},'outgoing':[]},"
        + "{'resourceId':'audit','stencil':{'id':'AuditTask'},'properties':{'number':'audit','name':'Manager'},"
        + "'bounds':{'upperLeft':{'x':0,'y':0},'lowerRight':{'x':150,'y':50}},'outgoing':[]},"
        + "{'resourceId':'f1','stencil':{'id':'SequenceFlow'},'properties':{'number':'f1'},"
        + "'source':{'resourceId':'start'},'target':{'resourceId':'audit'},'outgoing':[]}]}").replace('\'', '"');

    @AfterEach
    void clear() {
        for (String t : new String[] {"wf_proctemplate", "wf_resource", "perm_userpermission"}) {
            MemoryStore.table(t).clear();
        }
    }

    @Test
    void savesTheGraphIntoTheTemplate() throws Exception {
        JSONObject resource = new JSONObject();
        resource.put("id", 70L);
        resource.put("data", GRAPH);
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", resource));
        // The template is AuditFlow and points at resource 70.
        row("wf_proctemplate", "{\"id\":7,\"number\":\"TPL7\",\"resourceid\":70,\"processtype\":\"AuditFlow\"}");
        // Adds a permission row for user 1001 alongside the template; the permitem value is used
        // exactly as written.
        row("perm_userpermission", "{\"user\":1001,\"permitem\":\"0=KX5+QVF5+R\"}");
        List<String> lines = ConsoleRun.run("open wf_designer_parent_page", "open wf_proctemplatedesigner templateId=\"7\" model_type=WorkflowModel",
            "invoke workflowdesigner loadData wf_proctemplatedesigner {\"templateId\":\"7\"}", "item autolayout", "item item_save");
        String text = ConsoleRun.text(lines);
        // The audit node reaches the client as an mxCell whose label is its name and whose style
        // is its stencil id.
        assertTrue(text.contains("mxCell id=\\\"audit\\\" value=\\\"Manager\\\" style=\\\"AuditTask\\\""), text);
        assertTrue(text.contains("showSuccessNotification 保存成功。"), text);
        // Here the first validation finding names the audit activity.
        assertTrue(text.contains("invokeControlMethod workflowdesigner validate [[{\"activityId\":\"audit\""), text);
        String saved = MemoryStore.findById("wf_resource", 70L).getString("data");
        // The audit shape sits after start along f1, and autolayout puts it at x 245.0, y 20.0
        // instead of (0,0).
        assertTrue(saved.contains("\"upperLeft\":{\"x\":245.0,\"y\":20.0}"), saved);
    }

    /**
     * Builds an entity row from JSON and saves it into the named table.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSONObject.parseObject(json)));
    }
}
