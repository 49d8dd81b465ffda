/*
 * Checks that the template designer opens a stored template's model under the requested model type
 * while reporting the template's own process type. Two rows are stored through the row helper,
 * then the parent page, the designer and loadData run in that order.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The template designer opens the stored template's model with the template's process type. */
class ProcTemplateDesignerConsoleTest {

    @AfterEach
    void clear() {
        MemoryStore.table("wf_proctemplate").clear();
        MemoryStore.table("wf_resource").clear();
    }

    @Test
    void opensTheTemplateModel() throws Exception {
        // The data field is itself a JSON string, hence the doubled escaping; it describes a
        // diagram with no child shapes.
        row("wf_resource", "{\"id\":70,\"data\":\"{\\\"resourceId\\\":\\\"node_1\\\",\\\"stencil\\\":{\\\"id\\\":\\\"BPMNDiagram\\\"},\\\"properties\\\":{\\\"process_id\\\":\\\"Tpl7\\\"},\\\"childShapes\\\":[]}\"}");
        // The processtype is BizFlow even though the designer below is opened as WorkflowModel.
        row("wf_proctemplate", "{\"id\":7,\"number\":\"TPL7\",\"resourceid\":70,\"processtype\":\"BizFlow\"}");
        List<String> lines = ConsoleRun.run("open wf_designer_parent_page", "open wf_proctemplatedesigner templateId=\"7\" model_type=WorkflowModel",
            "invoke workflowdesigner loadData wf_proctemplatedesigner {\"templateId\":\"7\"}");
        String text = ConsoleRun.text(lines);
        // The open call carries the requested model type WorkflowModel and a true flag.
        assertTrue(text.contains("invokeControlMethod workflowdesigner open [WorkflowModel,true,"), text);
        // The flow type in the payload comes from the template's processtype, not from the
        // requested model type.
        assertTrue(text.contains("\"flowType\":\"BizFlow\""), text);
    }

    /**
     * Builds an entity row from JSON and saves it into the named table.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSONObject.parseObject(json)));
    }
}
