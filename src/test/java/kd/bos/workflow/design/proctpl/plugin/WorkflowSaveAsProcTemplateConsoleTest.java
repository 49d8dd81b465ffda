/*
 * Seeds a workflow model, its BPMN resource and a permission row. It then starts a full launcher
 * and loads the model into the designer page. Output is cleared, and the designer's "save as
 * template" item is fired. The test checks that the template form is shown with the model id as a
 * parameter. It also checks that the shown template page holds that id in its page cache. The
 * launcher is always stopped, and the after-each step clears the three seeded tables.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.ConsoleRun;

/** "Save as template" in the designer opens the template form for the model, which keeps the model id for its save-as operation. */
class WorkflowSaveAsProcTemplateConsoleTest {

    /**
     * A minimal diagram: a single root shape whose process_id equals the model's key "Proc_exp",
     * with no child shapes.
     */
    private static final String GRAPH = "{\"resourceId\":\"node_1\",\"stencil\":{\"id\":\"BPMNDiagram\"},\"properties\":{\"process_id\":\"Proc_exp\"},\"childShapes\":[]}";

    @AfterEach
    void clear() {
        for (String t : new String[] {"wf_model", "wf_resource", "perm_userpermission"}) {
            MemoryStore.table(t).clear();
        }
    }

    @Test
    void opensTheTemplateFormForTheModel() throws Exception {
        // The model's bpmnxmlid 2001 is the id of the resource row saved below, and that row
        // carries the diagram data.
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSONObject.parseObject(
            "{\"id\":1001,\"key\":\"Proc_exp\",\"name\":\"Expense\",\"entitynumber\":\"er_expense\",\"bpmnxmlid\":2001}")));
        JSONObject resource = new JSONObject();
        resource.put("id", 2001L);
        resource.put("data", GRAPH);
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", resource));
        // User 1001 gets this permission item, so the designer's commands run with it in place.
        MemoryStore.save("perm_userpermission", MemoryStore.fromJson("perm_userpermission", JSONObject.parseObject("{\"user\":1001,\"permitem\":\"2WFFI0/LTYLT\"}")));
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        List<String> lines;
        String cachedModelId;
        // stop() sits in finally, so the started launcher is shut down even when a script step
        // throws.
        try {
            launcher.getConsole().run(new BufferedReader(new StringReader("open wf_designer_parent_page\n"
                + "open ide_workflowdesigner id='1001' model_type=WorkflowModel\n"
                + "invoke workflowdesigner loadData ide_workflowdesigner {\"modelId\":\"1001\"}\n")));
            // The setup script's output is dropped here, so the assertions see only what the
            // save-as item produced.
            ViewOut.clear();
            // "shown" fires the opened template form's shown step. The model id reaches the page
            // cache only through that step.
            launcher.getConsole().run(new BufferedReader(new StringReader("item saveastemplate\nshown\n")));
            lines = ViewOut.lines();
            // The cache is read from the current page, which is now the template form, and it is
            // read before the launcher stops.
            cachedModelId = launcher.getConsole().current().getPageCache().get("modelId");
        } finally {
            launcher.stop();
        }
        String text = ConsoleRun.text(lines);
        // The show parameter carries the model id as the number 1001, while the cache holds it as
        // the string "1001".
        assertTrue(text.contains("showForm wf_proctemplate {\"modelId\":1001}"), text);
        assertEquals("1001", cachedModelId);
    }
}
