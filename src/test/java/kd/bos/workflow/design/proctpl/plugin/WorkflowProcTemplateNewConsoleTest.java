package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A new process template opens as new: it is given a number, saves and opens its designer, which loads and saves its graph. */
class WorkflowProcTemplateNewConsoleTest {

    @AfterEach
    void clear() {
        for (String table : new String[] {"wf_proctemplate", "wf_resource", "bos_entityobject", "bos_org"}) {
            MemoryStore.table(table).clear();
        }
    }

    @Test
    void newTemplateGetsANumberAndSaves() throws Exception {
        List<String> lines = ConsoleRun.runIn("WorkflowProcTemplateNewConsoleTest", "open wf_proctemplate",
            "set name {\"zh_CN\":\"Claims\"}", "set identification tpl_claim", "set entity \"er_expense\"", "set org 100000",
            "set category 3001", "op save");
        assertTrue(ConsoleRun.has(lines, "setValue number WF_PROCTEMPLATE-"), lines.toString());
        assertTrue(ConsoleRun.has(lines, "showForm wf_proctemplatedesigner {\"model_type\":\"WorkflowModel\""), lines.toString());
        List<DynamicObject> saved = MemoryStore.find("wf_proctemplate", new QFilter[] {new QFilter("identification", "=", "tpl_claim")});
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getString("number").startsWith("WF_PROCTEMPLATE-"));
        String id = "\"" + saved.get(0).getPkValue() + "\"";
        lines = ConsoleRun.runIn("WorkflowProcTemplateNewConsoleTest", "open wf_designer_parent_page",
            "open wf_proctemplatedesigner model_type=WorkflowModel templateId=" + id,
            "invoke workflowdesigner loadData wf_proctemplatedesigner {\"templateId\":" + id + "}", "item item_save");
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 保存成功。"), lines.toString());
    }
}
