/*
 * Covers three behaviours of the common comments list: the query permission, the button states set
 * on a row click, and the logging of a delete. Two comments are seeded before each test, 31
 * enabled and 32 disabled. The AfterEach empties every table in TABLES so seeded and written rows
 * never carry over between tests.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;
import kd.bos.workflow.ConsoleRun;

/** The common comments list: query opens the change logs with the permission; a row click sets the status buttons; a delete is logged. */
class CommonAuditCommentListConsoleTest {

    /**
     * Every table a test here may fill; clear walks this list.
     */
    private static final String[] TABLES = {"wf_commonauditcommenttree", "wf_basechangelogs", "perm_userpermission"};

    @BeforeEach
    void comments() {
        save("wf_commonauditcommenttree", "{'id':31,'number':'c1','name':'Agree','enable':'1'}");
        save("wf_commonauditcommenttree", "{'id':32,'number':'c2','name':'Reject','enable':'0'}");
    }

    @AfterEach
    void clear() {
        for (String t : TABLES) {
            MemoryStore.table(t).clear();
        }
    }

    @Test
    void queryNeedsThePermissionAndOpensTheChangeLogs() throws Exception {
        // The same steps are run twice. As user 1002 they must stop at the no-permission tip; as
        // user 1001 they must reach the change log form.
        String denied = ConsoleRun.text(ConsoleRun.run("user 1002", "open wf_commonauditcommenttree_list", "select 31", "item query"));
        assertTrue(denied.endsWith("showTipNotification 您没有查询的权限。"), denied);
        String text = ConsoleRun.text(ConsoleRun.run("user 1001", "open wf_commonauditcommenttree_list", "select 31", "item query"));
        assertTrue(text.endsWith("showForm wf_basechangelogs {} callback=null"), text);
    }

    @Test
    void rowClickEnablesTheButtonsTheSelectionAllows() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        Launcher launcher = new Launcher();
        launcher.start();
        try {
            launcher.getConsole().execute("open wf_commonauditcommenttree_list");
            // The plugin and list view are taken from the running console, so listRowClick can be
            // called directly with the list's current selection after each select.
            CommonAuditCommentListPlugin plugin = (CommonAuditCommentListPlugin) launcher.getConsole().current().getPlugins().get(0);
            kd.bos.list.IListView list = (kd.bos.list.IListView) launcher.getConsole().pluginView();
            // Emptying the view output first leaves only the lines produced by the two selections
            // for the checks below.
            ViewOut.clear();
            launcher.getConsole().execute("select 31");
            plugin.listRowClick(new ListRowClickEvent(list, list.getSelectedRows()));
            launcher.getConsole().execute("select 31 32");
            plugin.listRowClick(new ListRowClickEvent(list, list.getSelectedRows()));
            String text = ConsoleRun.text(ViewOut.lines());
            // Row 31 alone is enabled, so only the disable button is enabled and the enable button
            // is disabled. The pair 31 and 32 mixes both states, so both buttons are disabled.
            assertTrue(text.contains("select 31\nsetEnable true [tbldisable]\nsetEnable false [tblenable]\n"), text);
            assertTrue(text.endsWith("select 31 32\nsetEnable false [tblenable,tbldisable]"), text);
        } finally {
            launcher.stop();
        }
    }

    @Test
    void deleteIsLogged() throws Exception {
        ConsoleRun.run("open wf_commonauditcommenttree_list", "select 31", "op delete");
        List<DynamicObject> logs = MemoryStore.find("wf_basechangelogs", null);
        assertEquals(1, logs.size());
        // The title combines the deleted row's number and id, c1 and 31.
        assertEquals(31L, logs.get(0).getLong("baseformid"));
        assertEquals("delete", logs.get(0).get("operation"));
        assertEquals("删除常用审批意见：c1(31)", String.valueOf(logs.get(0).get("title")));
    }

    private static void save(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json.replace('\'', '"'))));
    }
}
