/*
 * Seeds permission items for user 1001 on wf_delegatesetting, two users and two bill entities,
 * then runs three steps in order. First, a batch add over both bills. Second, an edit of the row
 * added for the first bill that changes its trustee. Third, an enable of every row that has a
 * bill. Later steps are suppliers, so they can read keys and rows saved by the steps before them.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * The delegation list's batch add: the dialog saves one delegation per bill and the list shows its message and refreshes;
 * a batch-added delegation opens in the editor with its bill and users, and its trustee changed there is the one the
 * list's enable warns of.
 */
class WorkflowDelegateSettingListBatchAddConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    /**
     * Returns the key of the delegation saved for the bill with dentityid D9183. This only works
     * after the batch add, which stores the bill's dentityid in entrabillid.
     */
    private static Object added() {
        return MemoryStore.find("wf_delegatesetting", new QFilter[] {new QFilter("entrabillid", "=", "D9183")}).get(0).getPkValue();
    }

    @Test
    void batchAddedDelegationsOpenWithTheirUsers() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"47156aff000000ac\",\"entity\":\"wf_delegatesetting\"}");
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"0=KX5+QVF5+R\",\"entity\":\"wf_delegatesetting\"}");
        row("bos_user", "{\"id\":9181,\"name\":\"Ann\",\"number\":\"u9181\",\"enable\":true}");
        row("bos_user", "{\"id\":9182,\"name\":\"Bob\",\"number\":\"u9182\",\"enable\":true}");
        // Each bill number maps through bos_entityobject to a dentityid. Only D9183 also has a
        // bos_entitymeta row, which gives it the name Expense.
        row("bos_entityobject", "{\"id\":9183,\"number\":\"er_9183\",\"dentityid\":\"D9183\"}");
        row("bos_entitymeta", "{\"id\":\"D9183\",\"number\":\"er_9183\",\"name\":\"Expense\"}");
        row("bos_entityobject", "{\"id\":9184,\"number\":\"er_9184\",\"dentityid\":\"D9184\"}");
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"4730fc5d000000ac\",\"entity\":\"wf_delegatesetting\"}");

        // Scope 2 with the addbill callback picks both bills, and btnok saves one setting per
        // bill. The third supplier selects every row with an entrabillid and enables them
        // together.
        String text = ConsoleRun.text(ConsoleRun.runSteps(() -> String.join("\n", "open wf_delegatesetting", "item multiaddnew", "shown",
            "set assignorid 9181", "set trusteeid 9182", "set scope \"2\"", "set starttime 2026-01-01", "set endtime 2026-02-01",
            "callback addbill [{\"number\":\"er_9183\",\"name\":\"Expense\"},{\"number\":\"er_9184\",\"name\":\"Trip\"}]", "click btnok", "close"),
            () -> "open wf_delegatesetting_edit pkId=" + added() + "\nset trusteeid 1003\nop save\nclose",
            () -> "open wf_delegatesetting selectedRows=" + MemoryStore.table("wf_delegatesetting").stream().filter(r -> r.get("entrabillid") != null)
                .map(r -> String.valueOf(r.getPkValue())).collect(java.util.stream.Collectors.joining(",")) + "\nitem enable"));
        // Batch add opens wf_multidelegatesetting with callback batchAddition.
        assertTrue(text.contains("showForm wf_multidelegatesetting {} callback=batchAddition"), text);
        // When the dialog closes, the list shows the save message and refreshes.
        assertTrue(text.contains("close\nshowSuccessNotification 保存成功，委托设置待启用生效，请操作启用。\nrefresh"), text);
        // The reopened editor shows the bill name field filled with Expense.
        assertTrue(text.contains("setVisible true [entrabillname]") && text.contains("setValue entrabillname Expense"), text);
        // The trustee 1003 is a disabled user: the save warns of him.
        assertTrue(text.contains("setValue islatestversion false\nshowTipNotification Travel Clerk已禁用，保存后启用委托设置可能未生效，请谨慎操作。"), text);
        // The enable warning names trustee 1003, the disabled user set in the edit step.
        assertTrue(text.contains("showMessage 存在人员数据被禁用，请谨慎操作。 受托人“Travel Clerk（clerk）”使用状态已禁用或用户状态已禁用；"), text);
        // Only the edited row changed its trustee. The row for D9184 keeps user 9182.
        assertEquals(9182L, MemoryStore.find("wf_delegatesetting", new QFilter[] {new QFilter("entrabillid", "=", "D9184")}).get(0).getLong("trusteeid"));
    }
}
