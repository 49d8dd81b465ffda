/*
 * Runs the node template library through ConsoleRun as one scripted session. Following a
 * template's properties link opens the audit-task configuration page, and the page receives the
 * template's number. Clicking OK returns data to the library, which writes template 701 back to
 * MemoryStore. The test then reads that row and checks three things: its entity, the node name
 * inside its properties JSON, and that its modify time moved forward.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Editing a node template's properties: the template's one-node model opens its stencil's page, and OK writes the template back. */
class NodeTemplateConfigConsoleTest {

    /**
     * Clears the whole store after each test, so the template row rewritten here cannot leak into
     * other tests.
     */
    @AfterEach
    void clear() {
        MemoryStore.clear();
    }

    @Test
    void opensTheStencilPageAndSavesTheTemplate() throws Exception {
        // The template of the data folder (its modify time a date) opens from the library's properties link.
        MemoryStore.clear();
        // The commands run in order: open the library, follow row 0's properties link, handle the
        // shown page, then confirm with OK.
        List<String> lines = ConsoleRun.runIn("NodeTemplateConfigConsoleTest", "open wf_nodetemplatelibrary", "link properties 0", "shown",
            "click btnok");
        // The showForm line must carry the template's number, which shows that the page was opened
        // for this template and not just for its stencil.
        assertTrue(ConsoleRun.has(lines, "showForm wf_audittask_propconf") && ConsoleRun.has(lines, "\"node_template_number\":\"ApprovalTpl\""),
            lines.toString());
        // The embedded page reads the template node's properties (its name) from the view's model.
        assertTrue(ConsoleRun.has(lines, "setText title Approval设置") && !ConsoleRun.has(lines, "配置加载失败"), lines.toString());
        // The returnDataToParent line shows that OK handed the edited node back to the library,
        // and that hand-back is what triggers the save checked below.
        assertTrue(ConsoleRun.has(lines, "returnDataToParent true"), lines.toString());
        DynamicObject row = MemoryStore.findById("wf_nodetemplate", 701L);
        // The properties text is passed as the failure message, so a wrong entity shows what was
        // actually stored.
        assertEquals("er_expense", row.getString("entityid"), row.getString("properties"));
        assertEquals("Approval", JSON.parseObject(row.getString("properties")).getString("name"));
        // The stored modify time must be later than the fixed instant in the test, which proves
        // the save touched the row.
        assertTrue(row.getDate("modifytime").getTime() > java.sql.Timestamp.valueOf("2026-01-05 10:00:00").getTime(), row.toString());
    }
}
