/*
 * Deletes one of two templates through the library's delete button and a confirm callback. The
 * test seeds a group, two templates and a grant, opens the library, selects row 1, and captures
 * only the output of the delete. It then checks the confirmation prompt, the success message, and
 * that only row 1's template was removed from the store. Cleanup runs in finally, so the seeded
 * tables are cleared and the launcher stops even after a failed assertion.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.control.EntryGrid;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The node template library's delete button removes the selected template once the user confirms. */
class NodeTemplateLibraryDeleteConsoleTest {

    @Test
    void deletesTheSelectedTemplateAfterConfirming() throws Exception {
        // Port 0 asks for any free port.
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            row("wf_nodetemplategroup", "{\"id\":31,\"number\":\"approve\",\"name\":\"Approval\",\"enable\":\"1\"}");
            row("wf_nodetemplate", "{\"id\":501,\"number\":\"ApproveA\",\"name\":\"Approve A\",\"stenciltype\":\"AuditTask\",\"groupid\":{\"id\":31}}");
            row("wf_nodetemplate", "{\"id\":502,\"number\":\"ApproveB\",\"name\":\"Approve B\",\"stenciltype\":\"AuditTask\",\"groupid\":{\"id\":31}}");
            // Grants the library permission item needed for the delete button; it is not decoded
            // here.
            row("perm_grant", "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_nodetemplatelibrary\",\"permitem\":\"4715e1f1000000ac\"}");
            launcher.getConsole().execute("open wf_nodetemplatelibrary");
            EntryGrid grid = launcher.getConsole().current().getControl("nodetemplatelist");
            // With only these two templates listed, row 1 is ApproveB, id 502.
            grid.selectRows(new int[] {1});
            // Clearing after the selection keeps the open-time output out of the checked lines.
            ViewOut.clear();
            launcher.getConsole().execute("item deletebutton");
            // Answers the prompt's deleteCallBackConfirm callback with Yes, which performs the
            // delete.
            launcher.getConsole().execute("confirm deleteCallBackConfirm Yes");
            List<String> lines = ViewOut.lines();
            // The prompt names the selection count, 1 here.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showConfirm 删除选中的1条记录后，将无法恢复，确认要删除吗？")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification 删除成功。")), lines.toString());
            // Only the selected template is removed, while 501 stays. Deleting every row would
            // fail the second check.
            assertNull(MemoryStore.findById("wf_nodetemplate", 502L));
            assertNotNull(MemoryStore.findById("wf_nodetemplate", 501L));
        } finally {
            for (String t : new String[] {"wf_nodetemplate", "wf_nodetemplategroup", "perm_grant"}) {
                MemoryStore.table(t).clear();
            }
            launcher.stop();
        }
    }

    /**
     * Turns the JSON into an entity and saves it under the given entity name.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSONObject.parseObject(json)));
    }
}
