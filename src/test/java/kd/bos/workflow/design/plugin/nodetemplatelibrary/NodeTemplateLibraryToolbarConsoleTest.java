/*
 * Exercises four toolbar items of the node template library against one seeded extensible
 * template. The launcher is started and the library opened before each test. Each test selects a
 * row if it needs one, runs its commands with the output cleared, and checks the requested form,
 * its callback name, or the notification a callback result produces. Teardown clears the seeded
 * tables and stops the launcher.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.control.EntryGrid;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The node template library's toolbar: "extend" opens the extension dialog of an extensible template; the toolbox and import dialogs report their results; the change log lists the selected template's changes. */
class NodeTemplateLibraryToolbarConsoleTest {

    /**
     * A new launcher is created for each test and used by setup, the test and teardown.
     */
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        launcher = new Launcher();
        launcher.start();
        row("wf_nodetemplategroup", "{\"id\":31,\"number\":\"approve\",\"name\":\"Approval\",\"enable\":\"1\"}");
        // isextend true marks the template as extensible, which the extend test relies on.
        row("wf_nodetemplate", "{\"id\":501,\"number\":\"ApproveA\",\"name\":\"Approve A\",\"stenciltype\":\"AuditTask\",\"isextend\":true,"
            + "\"groupid\":{\"id\":31}}");
        // Grants three library permission items; they are not decoded here.
        for (String item : new String[] {"39DYSNBAI96I", "2QY6K1GEB8LR", "4730fc9f000003ae"}) {
            row("perm_grant", "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_nodetemplatelibrary\",\"permitem\":\"" + item + "\"}");
        }
        launcher.getConsole().execute("open wf_nodetemplatelibrary");
    }

    @AfterEach
    void stop() throws Exception {
        for (String t : new String[] {"wf_nodetemplate", "wf_nodetemplategroup", "perm_grant"}) {
            MemoryStore.table(t).clear();
        }
        launcher.stop();
    }

    @Test
    void extendOpensTheExtensionDialogOfTheSelectedTemplate() {
        EntryGrid grid = launcher.getConsole().current().getControl("nodetemplatelist");
        grid.selectRows(new int[] {0});
        List<String> lines = run("item extendbutton");
        // The extension dialog receives the source number as text and the group id 31 as a number,
        // and reports back through the expend callback.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_nodetemplateexpend") && l.contains("\"sourceNodeNumber\":\"ApproveA\"")
            && l.contains("\"groupid\":31") && l.endsWith("callback=expend")), lines.toString());
    }

    @Test
    void toolboxDialogReportsItsResult() {
        // The callback payload imitates the toolbox dialog's answer. With result "success", its
        // resultMessage becomes the success notification.
        List<String> lines = run("item nodeworkbox", "callback nodeToolBox {\"result\":\"success\",\"resultMessage\":\"Toolbox saved\"}");
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_nodeworkboxconfig") && l.endsWith("callback=nodeToolBox")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification Toolbox saved")), lines.toString());
    }

    @Test
    void importDialogsResultReloadsTheList() {
        // result true with message "Imported 1" must produce that notification and reload the
        // list.
        List<String> lines = run("item importbutton", "callback importNodeTemplate {\"result\":true,\"message\":\"Imported 1\"}");
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_importnodetemplate") && l.endsWith("callback=importNodeTemplate")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showSuccessNotification Imported 1")), lines.toString());
        // Row 0 being written again after the callback is what shows that the list reloaded.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue number ApproveA 0")), lines.toString());
    }

    @Test
    void changeLogListsTheSelectedTemplatesChanges() {
        EntryGrid grid = launcher.getConsole().current().getControl("nodetemplatelist");
        grid.selectRows(new int[] {0});
        List<String> lines = run("item changelog");
        // The change log form is opened for the selected template, and its id 501 must appear in
        // the showForm line.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_nodetemplatelog") && l.contains("501")), lines.toString());
    }

    /**
     * Clears the output, runs each command in order, and returns only the lines those commands
     * produced.
     */
    private List<String> run(String... commands) {
        ViewOut.clear();
        for (String c : commands) {
            launcher.getConsole().execute(c);
        }
        return ViewOut.lines();
    }

    /**
     * Turns the JSON into an entity and saves it under the given entity name.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSONObject.parseObject(json)));
    }
}
