/*
 * Auto layout changes the loaded graph. A save without the permission item must leave the stored
 * resource text untouched. After the grant, a save must validate, write a different graph to
 * resource 2001 and clear the page's change flag.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.stub.store.MemoryStore;

/** Saving in the designer needs the save permission and writes the edited graph to the model's resource. */
class DesignerSaveConsoleTest {

    @Test
    void saveWritesTheLaidOutGraphOnlyWithThePermission() throws Exception {
        try (DesignerConsole designer = new DesignerConsole()) {
            // The stored text after setup is the baseline both save attempts are compared with.
            String loaded = MemoryStore.findById("wf_resource", 2001L).getString("data");
            // Auto layout makes the graph differ from the stored text, so a successful save has
            // something new to write.
            designer.run("item autolayout");
            List<String> refused = designer.run("click save");
            assertTrue(refused.stream().anyMatch(l -> l.contains("showTipNotification 您没有“保存”的权限")), refused.toString());
            assertEquals(loaded, MemoryStore.findById("wf_resource", 2001L).getString("data"));

            DesignerConsole.grant("0=KX5+QVF5+R");
            List<String> saved = designer.run("item item_save");
            assertTrue(saved.stream().anyMatch(l -> l.contains("showSuccessNotification 保存成功")), saved.toString());
            assertTrue(saved.stream().anyMatch(l -> l.contains("invokeControlMethod workflowdesigner validate")), saved.toString());
            assertNotEquals(loaded, MemoryStore.findById("wf_resource", 2001L).getString("data"));
            // After saving, the flag may be absent or "false"; either counts as unchanged.
            assertTrue(designer.launcher.getConsole().current().getPageCache().get("data_changed") == null
                || "false".equals(designer.launcher.getConsole().current().getPageCache().get("data_changed")));
        }
    }
}
