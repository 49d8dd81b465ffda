/*
 * Checks the group tree of the node template library. Each test starts a fresh launcher with three
 * groups, where 31 and 32 each hold one template and 33 holds none, and with the library already
 * open. Commands are sent one by one through execute, and the output is captured after ViewOut is
 * cleared. The seeded tables are cleared and the launcher is stopped after each test.
 */
package kd.bos.workflow.design.plugin.nodetemplatelibrary;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.launcher.Settings;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** The node template library's group tree: a clicked group narrows the template list; a group is deleted only while it holds no templates. */
class NodeTemplateGroupTreeConsoleTest {

    /**
     * A new launcher is created for each test, shared between setup, the test and teardown.
     */
    private Launcher launcher;

    @BeforeEach
    void start() throws Exception {
        Settings.set(Settings.HTTP_PORT, "0");
        launcher = new Launcher();
        launcher.start();
        // Group 33 stays empty, so it is the only group the delete test can remove.
        row("wf_nodetemplategroup", "{\"id\":31,\"number\":\"approve\",\"name\":\"Approval\",\"enable\":\"1\"}");
        row("wf_nodetemplategroup", "{\"id\":32,\"number\":\"notify\",\"name\":\"Notice\",\"enable\":\"1\"}");
        row("wf_nodetemplategroup", "{\"id\":33,\"number\":\"spare\",\"name\":\"Spare\",\"enable\":\"1\"}");
        row("wf_nodetemplate", "{\"id\":501,\"number\":\"ApproveA\",\"name\":\"Approve A\",\"stenciltype\":\"AuditTask\",\"groupid\":{\"id\":31}}");
        row("wf_nodetemplate", "{\"id\":601,\"number\":\"NotifyA\",\"name\":\"Notify A\",\"stenciltype\":\"NotifyTask\",\"groupid\":{\"id\":32}}");
        row("perm_grant", "{\"userid\":1001,\"appid\":\"a479ec06000000ac\",\"entity\":\"wf_nodetemplategroup\",\"permitem\":\"4715e1f1000000ac\"}");
        // The library is opened once here, so each test's commands act on an already loaded page.
        launcher.getConsole().execute("open wf_nodetemplatelibrary");
    }

    @AfterEach
    void stop() throws Exception {
        // The tables are cleared before stop(), so no seeded row outlives the test.
        for (String t : new String[] {"wf_nodetemplate", "wf_nodetemplategroup", "perm_grant"}) {
            MemoryStore.table(t).clear();
        }
        launcher.stop();
    }

    @Test
    void clickedGroupNarrowsTheTemplateList() {
        // The node key 0-32 addresses group 32 under root 0. Clicking it must fill row 0 with
        // NotifyA.
        List<String> lines = run("invoke treeviewap treeNodeClick 0 0-32");
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue number NotifyA 0")), lines.toString());
        // ApproveA belongs to group 31, so it must not be listed once group 32 is selected.
        assertTrue(lines.stream().noneMatch(l -> l.contains("setValue number ApproveA")), lines.toString());
    }

    @Test
    void groupIsDeletedOnlyWithoutTemplates() {
        // The first delete targets group 31, which holds template 501, and must be refused. The
        // second targets group 33, which is empty: the prompt names it and Yes removes it.
        List<String> lines = run("invoke treeviewap treeNodeClick 0 0-31", "click btn_deldim", "confirm delete Yes",
            "invoke treeviewap treeNodeClick 0 0-33", "click btn_deldim", "confirm delete Yes");
        assertTrue(lines.stream().anyMatch(l -> l.contains("showConfirm 您确定要删除分组“Spare”？")), lines.toString());
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("showErrorNotification 无法删除分组。选中的分组或其子分组存在节点模板，请先删除节点模板，再删除分组。")),
            lines.toString());
        // The refused group must remain in the store while the empty one is gone, so the refusal
        // is checked against the stored data as well as the message.
        assertNotNull(MemoryStore.findById("wf_nodetemplategroup", 31L));
        assertNull(MemoryStore.findById("wf_nodetemplategroup", 33L));
    }

    /**
     * Clears the output first, so the returned lines hold only what these commands produced.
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
