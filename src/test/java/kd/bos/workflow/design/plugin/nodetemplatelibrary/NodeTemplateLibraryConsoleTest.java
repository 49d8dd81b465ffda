/*
 * Tests the node template library page against a shared fixture. The fixture holds a group, three
 * templates and permission grants, and a fresh launcher is started for each test. The tests check
 * the group tree buttons, disabling a selected template, and the edit dialog for a template's
 * number and name. Commands go through the console as newline-separated scripts, and the output is
 * read from ViewOut, which start() clears after seeding.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.EntryGrid;
import kd.bos.bill.OperationStatus;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The node template library: its group tree and the dialog that edits a template's number and name. */
class NodeTemplateLibraryConsoleTest {

    /**
     * The tables that teardown clears.
     */
    private static final String[] TABLES = {"wf_nodetemplate", "wf_nodetemplategroup", "perm_grant"};

    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        launcher = new Launcher();
        launcher.start();
        row("wf_nodetemplategroup", "{\"id\":31,\"number\":\"approve\",\"name\":\"Approval\",\"enable\":\"1\"}");
        // Template 400 has no group and takes row 0 of the list, which moves ApproveA to row 1 and
        // ApproveB to row 2.
        row("wf_nodetemplate", "{\"id\":400,\"number\":\"AuditTask\",\"name\":\"Audit\"}");
        row("wf_nodetemplate", "{\"id\":501,\"number\":\"ApproveA\",\"name\":\"Approve A\",\"stenciltype\":\"AuditTask\",\"groupid\":{\"id\":31},\"creator\":7}");
        row("wf_nodetemplate", "{\"id\":502,\"number\":\"ApproveB\",\"name\":\"Approve B\",\"stenciltype\":\"AuditTask\",\"groupid\":{\"id\":31}}");
        // Grants two group permission items. They are not decoded here.
        for (String item : new String[] {"4715e1f1000000ac", "47156aff000000ac"}) {
            row("perm_grant", "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_nodetemplategroup\",\"permitem\":\"" + item + "\"}");
        }
        row("perm_grant", "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_nodetemplate\",\"permitem\":\"4715a0df000000ac\"}");
        row("perm_grant", "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_nodetemplatelibrary\",\"permitem\":\"47160c2b000000ac\"}");
        // Drops output produced during seeding, so each test sees only its own lines.
        ViewOut.clear();
    }

    @AfterEach
    void stop() throws Exception {
        for (String t : TABLES) {
            MemoryStore.table(t).clear();
        }
        launcher.stop();
    }

    @Test
    void groupTreeRefusesToDeleteTheRootAndOpensTheAddDialog() throws Exception {
        // Right after opening, the root is selected, so deleting it is refused with a tip; the add
        // button then opens the group form.
        run("open wf_nodetemplatelibrary\nclick btn_deldim\nclick btn_adddim\n");
        List<String> lines = ViewOut.lines();
        assertTrue(has(lines, "] showTipNotification 根节点不可删除。"), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("] showForm wf_nodetemplategroup ")), lines.toString());
    }

    @Test
    void listsTheTemplatesAndDisablesTheSelectedOne() throws Exception {
        run("open wf_nodetemplatelibrary\n");
        EntryGrid grid = launcher.getConsole().current().getControl("nodetemplatelist");
        // Row 1 is ApproveA (id 501), not ApproveB, because template 400 occupies row 0.
        grid.selectRows(new int[] {1});
        run("item disabledbutton\nconfirm disableCallBack Yes\n");
        List<String> lines = ViewOut.lines();
        // ApproveB appears on row 2, which confirms the row order the selection above relies on.
        assertTrue(has(lines, "] setValue number ApproveB 2"), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.contains("] showConfirm 禁用后")), lines.toString());
        // The disabled row updates in place: enable becomes 0 on row 1, and the stored row 501
        // agrees.
        assertTrue(has(lines, "] setValue enable 0 1"), lines.toString());
        assertTrue(has(lines, "] showSuccessNotification 禁用成功。"), lines.toString());
        assertEquals("0", MemoryStore.findById("wf_nodetemplate", 501L).getString("enable"));
    }

    @Test
    void editsNumberAndNameOfATemplate() throws Exception {
        run("open wf_nodetemplatelibrary\n");
        // Opens the add form directly in edit mode with the template's number and id, parented to
        // the library view, as the library would when editing.
        FormShowParameter p = new FormShowParameter();
        p.setFormId("wf_nodetemplateadd");
        p.setStatus(OperationStatus.EDIT);
        p.setCustomParam("number", "ApproveA");
        p.setCustomParam("id", "501");
        launcher.getConsole().open(FormMeta.load("wf_nodetemplateadd"), p, launcher.getConsole().current());
        // ApproveB already belongs to template 502, so the first OK is refused. ApproveC is free,
        // so the second OK saves it.
        run("set nodenumber ApproveB\nclick btnok\nset nodenumber ApproveC\nclick btnok\n");
        List<String> lines = ViewOut.lines();
        // The name field is loaded from row 501 when the edit form opens.
        assertTrue(lines.stream().anyMatch(l -> l.contains("] setValue nodename ") && l.contains("Approve A")), lines.toString());
        assertTrue(has(lines, "] showErrorNotification 当前编码已存在。"), lines.toString());
        assertTrue(has(lines, "] showSuccessNotification 修改成功。"), lines.toString());
        // The final output line must be a close, which shows that the dialog closes after a
        // successful save.
        assertTrue(lines.get(lines.size() - 1).endsWith("] close"), lines.toString());
        assertEquals("ApproveC", MemoryStore.findById("wf_nodetemplate", 501L).getString("number"));
    }

    /**
     * Feeds a script through a reader, one command per line.
     */
    private void run(String commands) throws Exception {
        launcher.getConsole().run(new BufferedReader(new StringReader(commands)));
    }

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSONObject.parseObject(json)));
    }

    /**
     * Matches line endings, so the prefix a line carries before "] " is ignored while the rest
     * must match exactly.
     */
    private static boolean has(List<String> lines, String end) {
        return lines.stream().anyMatch(l -> l.endsWith(end));
    }
}
