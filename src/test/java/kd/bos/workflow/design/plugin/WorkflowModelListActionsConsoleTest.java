/*
 * Before each test a single AuditFlow model 1001 for er_expense is stored. Each test grants user
 * 1001 the permission items its action needs, drives the list through ConsoleRun, and checks the
 * printed lines and, for delete and restore, the stored row. The model, resource and grant tables
 * are emptied after every test, so grants from one test never reach another.
 */
package kd.bos.workflow.design.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The process model list on the ticked model: new, copy, delete, restore, publish, double-click and the key link, each behind its permission. */
class WorkflowModelListActionsConsoleTest {

    @BeforeEach
    void model() {
        // bpmnxmlid 2001 points at the wf_resource row that the publish test adds.
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1001,\"key\":\"Proc_leave\",\"name\":\"Leave\",\"type\":\"AuditFlow\",\"entitynumber\":\"er_expense\",\"bpmnxmlid\":2001}")));
    }

    @AfterEach
    void clear() {
        // Emptying perm_grant matters most here, because a grant left behind would let a later
        // test pass its permission check.
        for (String t : new String[] {"wf_model", "wf_resource", "perm_grant"}) {
            MemoryStore.table(t).clear();
        }
    }

    /**
     * Writes one grant row for user 1001 on wf_model in the app that the other tests use; the
     * permission item is taken as given.
     */
    private static void grant(String permItem) {
        DynamicObject grant = MemoryStore.newRow("perm_grant");
        grant.set("userid", 1001L);
        grant.set("appid", "a479ec06000000ac");
        grant.set("entity", "wf_model");
        grant.set("permitem", permItem);
        MemoryStore.save("perm_grant", grant);
    }

    @Test
    void newOpensTheModelWizard() throws Exception {
        grant("4715a0df000000ac");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "op new"));
        assertTrue(text.contains("showForm wf_modelwizard"), text);
    }

    @Test
    void duplicateOpensTheCopyWizardOfTheSelectedModel() throws Exception {
        // Copy needs two items; the second is the same item that new, restore, double-click and
        // the key link are granted.
        grant("47156aff000000ac");
        grant("4715a0df000000ac");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "select 1001", "item duplicate"));
        assertTrue(text.contains("showForm wf_modelwizardduplicate") && text.contains("\"pkid\":1001")
            && text.contains("\"processType\":\"AuditFlow\""), text);
    }

    @Test
    void deleteRemovesTheSelectedModelAfterConfirming() throws Exception {
        grant("4715e1f1000000ac");
        // The confirm command answers the delete prompt with Yes under the modelDeleteCallBack
        // key.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "select 1001", "op delete", "confirm modelDeleteCallBack Yes"));
        assertTrue(text.contains("showConfirm 删除当前记录后，将无法恢复，是否确认删除？"), text);
        assertTrue(text.contains("showSuccessNotification 删除成功。"), text);
        // The row must be gone from the store after the confirmed delete.
        assertNull(MemoryStore.findById("wf_model", 1001L));
    }

    @Test
    void restoreClearsTheDiscardMarkAfterConfirming() throws Exception {
        grant("4715a0df000000ac");
        // The stored model is marked discarded first, so restore has a mark to clear.
        DynamicObject model = MemoryStore.findById("wf_model", 1001L);
        model.set("discard", true);
        MemoryStore.save("wf_model", model);
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "select 1001", "item start", "confirm start Yes"));
        // The prompt counts the ticked rows, here 1.
        assertTrue(text.contains("showConfirm 确定要恢复选中的1条数据吗?"), text);
        assertTrue(text.endsWith("showSuccessNotification 恢复成功。"), text);
        // discard reads false once the restore is confirmed.
        assertEquals(Boolean.FALSE, MemoryStore.findById("wf_model", 1001L).getBoolean("discard"));
    }

    @Test
    void publishAsksForTheDeploymentAndReportsIt() throws Exception {
        grant("/8M0INTY9FDA");
        // The resource data is the designer graph of a three-node flow, with single quotes turned
        // into double quotes and then embedded as a JSON string.
        MemoryStore.save("wf_resource", MemoryStore.fromJson("wf_resource", JSON.parseObject(
            "{\"id\":2001,\"data\":" + JSON.toJSONString(DesignerConsole.graph(DesignerConsole.flow("f2", "audit", "end")).replace('\'', '"')) + "}")));
        // The callback answers the deployment confirm dialog with "ok" under modelPublishCallBack.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "select 1001", "item barpublish", "callback modelPublishCallBack \"ok\""));
        // The deployment confirm form receives the model's key, Proc_leave, as its number.
        assertTrue(text.contains("showForm wf_modeldeploymentconfirm") && text.contains("\"number\":\"Proc_leave\""), text);
        assertTrue(text.contains("showSuccessNotification 发布成功。"), text);
    }

    @Test
    void doubleClickOpensTheModelsDesignerOnce() throws Exception {
        grant("4715a0df000000ac");
        // Model 1002 is a BizFlow with no entity and no resource.
        MemoryStore.save("wf_model", MemoryStore.fromJson("wf_model", JSON.parseObject(
            "{\"id\":1002,\"key\":\"Biz_trip\",\"name\":\"Trip\",\"type\":\"BizFlow\"}")));
        // Double-clicking 1001 opens the workflow designer, and double-clicking the BizFlow model
        // 1002 opens the business flow designer.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "select 1001", "dblclick 1001", "select 1002", "dblclick 1002"));
        assertTrue(text.contains("showForm ide_workflowdesigner") && text.contains("\"id\":\"1001\""), text);
        assertTrue(text.contains("showForm ide_bizflowdesigner") && text.contains("\"id\":\"1002\""), text);
        // The list's own double-click handling is cancelled for 1001, so only the designer opens.
        assertTrue(text.contains("listRowDoubleClickCancelled 1001"), text);
    }

    @Test
    void keyLinkOpensTheModelsDesigner() throws Exception {
        grant("4715a0df000000ac");
        String text = ConsoleRun.text(ConsoleRun.run("open wf_model", "link key 1001"));
        assertTrue(text.contains("showForm ide_workflowdesigner") && text.contains("\"id\":\"1001\""), text);
        // Cancelling the list's own hyperlink handling for the key field is the last thing
        // printed.
        assertTrue(text.endsWith("billListHyperLinkClickCancelled key"), text);
    }
}
