/*
 * Drives the batch delegation dialog through each check its OK button makes, in order. An assignor
 * equal to the trustee is refused first, then a missing period, then an empty list. A filled form
 * saves one delegation per picked bill and returns a success message to the parent. A second test
 * picks the same bill twice and expects a single saved delegation.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The batch delegation dialog checks people, period and list, then saves one delegation per chosen bill. */
class WorkflowMultiDelegateSettingConsoleTest {

    /**
     * Saves one row to the entity, parsing the JSON text into that entity's shape first.
     */
    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void validatesThenSavesOnePerBill() throws Exception {
        // Grants user 1001 a permission item on wf_delegatesetting for the dialog's save.
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"0=KX5+QVF5+R\",\"entity\":\"wf_delegatesetting\"}");
        row("bos_user", "{\"id\":9081,\"name\":\"Ann\",\"number\":\"u9081\",\"enable\":true}");
        row("bos_user", "{\"id\":9082,\"name\":\"Bob\",\"number\":\"u9082\",\"enable\":true}");
        // The entity object maps bill number er_9083 to the meta id D9083, which the saved
        // delegation references as entrabillid.
        row("bos_entityobject", "{\"id\":9083,\"number\":\"er_9083\",\"dentityid\":\"D9083\"}");

        // Each btnok meets the next failing check: the same person (9081 twice), then no period,
        // then an empty list, and the fourth click, after one bill is added, saves.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_delegatesetting", "open wf_multidelegatesetting",
            "set assignorid 9081", "set trusteeid 9081", "set scope \"2\"", "click btnok",
            "set trusteeid 9082", "click btnok",
            "set starttime 2026-01-01", "set endtime 2026-02-01", "click btnok",
            "callback addbill [{\"number\":\"er_9083\",\"name\":\"Expense\"}]", "click btnok"));
        // The same-person case is an error notification, while the missing period is a tip and the
        // empty list a message, as below.
        assertTrue(text.contains("showErrorNotification 委托人和受托人不能是同一个人。"), text);
        assertTrue(text.contains("showTipNotification 请选择“委托期间”。") && text.contains("showMessage 委托列表不能为空。"), text);
        // The save reports success with a note that the delegation still has to be enabled, then
        // closes the dialog.
        assertTrue(text.endsWith("returnDataToParent {\"succeed\":\"true\",\"message\":\"保存成功，委托设置待启用生效，请操作启用。\"}\nclose"), text);
        // The delegation is found by the meta id D9083 that the bill number resolved to.
        List<DynamicObject> saved = MemoryStore.find("wf_delegatesetting", new QFilter[] {new QFilter("entrabillid", "=", "D9083")});
        assertEquals(1, saved.size());
        // A new delegation is stored with enable "0", matching the returned note that it must be
        // enabled first.
        assertEquals("0", saved.get(0).getString("enable"));
        // The trustee is the corrected 9082, not the refused 9081.
        assertEquals(9082L, saved.get(0).getLong("trusteeid"));
    }

    @Test
    void billsPickedAgainAreSavedOnce() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"0=KX5+QVF5+R\",\"entity\":\"wf_delegatesetting\"}");
        row("bos_user", "{\"id\":9091,\"name\":\"Cid\",\"number\":\"u9091\",\"enable\":true}");
        row("bos_user", "{\"id\":9092,\"name\":\"Dee\",\"number\":\"u9092\",\"enable\":true}");
        row("bos_entityobject", "{\"id\":9093,\"number\":\"er_9093\",\"dentityid\":\"D9093\"}");

        // The same bill er_9093 is added by two callbacks before one save.
        ConsoleRun.run("open wf_delegatesetting", "open wf_multidelegatesetting",
            "set assignorid 9091", "set trusteeid 9092", "set scope \"2\"", "set starttime 2026-01-01", "set endtime 2026-02-01",
            "callback addbill [{\"number\":\"er_9093\",\"name\":\"Expense\"}]",
            "callback addbill [{\"number\":\"er_9093\",\"name\":\"Expense\"}]", "click btnok");
        // Exactly one delegation for D9093 shows that a repeated bill is not stored twice.
        assertEquals(1, MemoryStore.find("wf_delegatesetting", new QFilter[] {new QFilter("entrabillid", "=", "D9093")}).size());
    }
}
