package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** The delegation list's batch add: the dialog saves one delegation per bill and the list shows its message and refreshes. */
class WorkflowDelegateSettingListBatchAddConsoleTest {

    private static void row(String entity, String json) {
        MemoryStore.save(entity, MemoryStore.fromJson(entity, JSON.parseObject(json)));
    }

    @Test
    void batchAddedDelegationsComeBackToTheList() throws Exception {
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"47156aff000000ac\",\"entity\":\"wf_delegatesetting\"}");
        row("perm_userpermission", "{\"user\":\"1001\",\"permitem\":\"0=KX5+QVF5+R\",\"entity\":\"wf_delegatesetting\"}");
        row("bos_user", "{\"id\":9181,\"name\":\"Ann\",\"number\":\"u9181\",\"enable\":true}");
        row("bos_user", "{\"id\":9182,\"name\":\"Bob\",\"number\":\"u9182\",\"enable\":true}");
        row("bos_entityobject", "{\"id\":9183,\"number\":\"er_9183\",\"dentityid\":\"D9183\"}");

        String text = ConsoleRun.text(ConsoleRun.run("open wf_delegatesetting", "item multiaddnew", "shown",
            "set assignorid 9181", "set trusteeid 9182", "set scope \"2\"", "set starttime 2026-01-01", "set endtime 2026-02-01",
            "callback addbill [{\"number\":\"er_9183\",\"name\":\"Expense\"}]", "click btnok", "close"));
        assertTrue(text.contains("showForm wf_multidelegatesetting {} callback=batchAddition"), text);
        assertTrue(text.endsWith("close\nshowSuccessNotification 保存成功，委托设置待启用生效，请操作启用。\nrefresh"), text);
        assertEquals(9182L, MemoryStore.find("wf_delegatesetting", new QFilter[] {new QFilter("entrabillid", "=", "D9183")}).get(0).getLong("trustee"));
    }
}
