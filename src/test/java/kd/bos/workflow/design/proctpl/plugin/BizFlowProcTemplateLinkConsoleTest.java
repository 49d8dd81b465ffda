/*
 * Checks that following a business-flow template's number link on the template list opens its
 * designer. The commands run under this class's name. The test inserts no rows itself, and after
 * the run the three tables are cleared.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** A business-flow template's number link opens the business-flow template designer with its model type. */
class BizFlowProcTemplateLinkConsoleTest {

    @AfterEach
    void clear() {
        // Clears the tables the run may have filled, so no template or permission rows are left
        // for later tests.
        for (String table : new String[] {"wf_proctemplate", "wf_resource", "perm_userpermission"}) {
            MemoryStore.table(table).clear();
        }
    }

    @Test
    void bizFlowTemplateOpensItsDesigner() throws Exception {
        // Opens the list in app bpm, follows the number link of template 4101 and then fires the
        // shown event of the new form.
        List<String> lines = ConsoleRun.runIn("BizFlowProcTemplateLinkConsoleTest", "open wf_proctemplate_list appId=bpm",
            "listlink number 4101", "shown");
        // The parameters must carry the business-flow model type together with the template id as
        // a string.
        assertTrue(ConsoleRun.has(lines, "showForm bpm_proctemplatedesigner {\"model_type\":\"BizFlowModel\",\"templateId\":\"4101\"}"),
            lines.toString());
        assertTrue(ConsoleRun.has(lines, "] open bpm_proctemplatedesigner "), lines.toString());
        // The designer must not report an initialisation failure (初始化失败) when it opens.
        assertFalse(ConsoleRun.has(lines, "初始化失败"), lines.toString());
    }
}
