/*
 * Covers the extension workflow of the node template library in two ConsoleRun sessions. The first
 * session opens template 5002's extension page, edits a plugin row and confirms. It then extends a
 * selected template into a new one and checks what was stored. The second session clicks the tree
 * root and expects every template to be listed. The three tables touched are cleared after each
 * test.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The node template extension page: its plugin extensions load from the template and are kept in it on OK; extend creates a new extension. */
class NodeTemplateExpendConsoleTest {

    /**
     * Clears the template, group and user-permission tables, which together hold all the state
     * these sessions read or write.
     */
    @AfterEach
    void clear() {
        for (String table : new String[] {"wf_nodetemplate", "wf_nodetemplategroup", "perm_userpermission"}) {
            MemoryStore.table(table).clear();
        }
    }

    @Test
    void extensionPagesLoadAndSaveIntoTheTemplate() throws Exception {
        // The commands prefixed with "in wf_nodetemplatepluginexpend" act on the extension page
        // opened from row 1's number link. After that page is closed, row 0 of the list is
        // extended into AuditTask_ext2.
        List<String> lines = ConsoleRun.runIn("NodeTemplateExpendConsoleTest", "open wf_nodetemplatelibrary", "link number 1", "shown",
            "in wf_nodetemplatepluginexpend set plugindescription {\"zh_CN\":\"Mails\"} 0", "in wf_nodetemplatepluginexpend row pluginexpendentryentity 0",
            "in wf_nodetemplatepluginexpend set execuitontime approvalpageplugin 0", "click btnok", "close",
            "row nodetemplatelist 0", "item extendbutton", "shown", "set nodenumber AuditTask_ext2",
            "set nodename {\"zh_CN\":\"Audit_two\"}", "click btnok", "close");
        // The extension page fills row 0 with plugin P1 from the template's stored properties.
        assertTrue(ConsoleRun.has(lines, "] setValue pluginnumber P1 0"), lines.toString());
        String properties = MemoryStore.findById("wf_nodetemplate", 5002L).getString("properties");
        // The key "plugindeScription" is matched exactly as it is stored, and the plugin class
        // must still be present after the edit.
        assertTrue(properties.contains("\"plugindeScription\":{\"zh_CN\":\"Mails\"}") && properties.contains("kd.demo.NotifyPlugin"), properties);
        assertTrue(properties.contains("\"auditListeners\":[{") && properties.contains("\"pluginScene\":\"approvaltime\""), properties);
        assertTrue(ConsoleRun.has(lines, "showSuccessNotification 扩展成功。"), lines.toString());
        // Exactly one template carries the new number, so the extension was saved once. It carries
        // development type B and the stencil type AuditTask.
        List<DynamicObject> added = MemoryStore.find("wf_nodetemplate", new QFilter[] {new QFilter("number", "=", "AuditTask_ext2")});
        assertEquals(1, added.size());
        assertEquals("B", added.get(0).getString("developmenttype"));
        assertEquals("AuditTask", added.get(0).getString("stenciltype"));
    }

    @Test
    void clickOnTheRootListsEveryTemplate() throws Exception {
        List<String> lines = ConsoleRun.runIn("NodeTemplateExpendConsoleTest", "open wf_nodetemplatelibrary", "invoke treeviewap treeNodeClick 0 0");
        // Clicking root key 0 must produce no error. The count must be exactly 2 lines setting id
        // 5002 on row 1, so an extra or missing refill of that row fails the test.
        assertTrue(!ConsoleRun.has(lines, "error") && lines.stream().filter(l -> l.contains("setValue id 5002 1")).count() == 2, lines.toString());
    }
}
