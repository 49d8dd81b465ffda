/*
 * Follows both links on row 0 of the library and checks the dialogs they request. One template is
 * seeded with its stencil, process type and development type. The properties link and then the
 * number link are executed, and the captured showForm lines are searched. Cleanup runs in finally.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The node template library's links: a template's properties open its configuration view, its number the basic-info dialog. */
class NodeTemplateLibraryLinksConsoleTest {

    @Test
    void linksOpenTheTemplatesPages() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            row("wf_nodetemplategroup", "{\"id\":31,\"number\":\"approve\",\"name\":\"Approval\",\"enable\":\"1\"}");
            // The process type AuditFlow seeded here is expected to come back as processType in
            // the configuration view's parameters.
            row("wf_nodetemplate", "{\"id\":501,\"number\":\"ApproveA\",\"name\":\"Approve A\",\"stenciltype\":\"AuditTask\","
                + "\"processtype\":\"AuditFlow\",\"developmenttype\":\"D\",\"isinitialization\":\"false\",\"groupid\":{\"id\":31}}");
            row("perm_grant", "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_nodetemplatelibrary\",\"permitem\":\"4715a0df000000ac\"}");
            launcher.getConsole().execute("open wf_nodetemplatelibrary");
            // Clearing after opening keeps the checked output limited to the two links.
            ViewOut.clear();
            launcher.getConsole().execute("link properties 0");
            launcher.getConsole().execute("link number 0");
            List<String> lines = ViewOut.lines();
            // The configuration view receives the row's number and process type and reports back
            // through the modifyProperties callback, which the library uses to save the edited
            // properties.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_nodeconfigview") && l.contains("\"number\":\"ApproveA\"")
                && l.contains("\"processType\":\"AuditFlow\"") && l.endsWith("callback=modifyProperties")), lines.toString());
            // The basic-info dialog receives the template id as the string "501", not as a number.
            assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_nodetemplateadd") && l.contains("\"id\":\"501\"")), lines.toString());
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
