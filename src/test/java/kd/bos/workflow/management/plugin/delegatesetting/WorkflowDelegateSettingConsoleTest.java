/*
 * Saves three seeded settings in the editor, one per save rule. Same assignor and trustee is
 * refused, a missing period is refused, and a complete row saves with a reminder to enable it. A
 * second test fills a new setting field by field, including a process, saves it, and reopens it by
 * the key found in the store. runSteps builds its steps lazily, so the reopen can look up a key
 * created by the earlier save.
 */
package kd.bos.workflow.management.plugin.delegatesetting;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/** Saving one delegation setting checks the assignor, the trustee and the period; a saved one opens again as it was saved. */
class WorkflowDelegateSettingConsoleTest {

    private static void row(String json) {
        MemoryStore.save("wf_delegatesetting", MemoryStore.fromJson("wf_delegatesetting", JSON.parseObject(json)));
    }

    @Test
    void checksThePeopleAndThePeriodOnSave() throws Exception {
        // Assignor and trustee are both user 51, so save must fail on the same-person rule.
        row("{\"id\":9901,\"status\":\"0\",\"scope\":\"3\",\"assignorid\":{\"id\":51,\"name\":\"Ann\"},\"trusteeid\":{\"id\":51,\"name\":\"Ann\"}}");
        // Two different people but no start or end time, so save must ask for the period.
        row("{\"id\":9902,\"status\":\"0\",\"scope\":\"3\",\"assignorid\":{\"id\":51,\"name\":\"Ann\"},\"trusteeid\":{\"id\":52,\"name\":\"Bob\"}}");
        row("{\"id\":9903,\"status\":\"0\",\"scope\":\"3\",\"assignorid\":{\"id\":51,\"name\":\"Ann\"},\"trusteeid\":{\"id\":52,\"name\":\"Bob\"}}");
        // Only 9903 gets a start and end time, which makes it the one row that saves.
        MemoryStore.findById("wf_delegatesetting", 9903L).set("starttime", new Date(1700000000000L));
        MemoryStore.findById("wf_delegatesetting", 9903L).set("endtime", new Date(1800000000000L));
        // Each editor is closed before the next opens, so all three results land in one text, in
        // order.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_delegatesetting",
            "open wf_delegatesetting_edit pkId=9901", "op save", "close",
            "open wf_delegatesetting_edit pkId=9902", "op save", "close",
            "open wf_delegatesetting_edit pkId=9903", "op save"));
        // A failed check is followed by operationCancelled save, so no row is written.
        assertTrue(text.contains("showErrorNotification 委托人和受托人不能是同一个人。\noperationCancelled save"), text);
        assertTrue(text.contains("showTipNotification 请选择“委托期间”。\noperationCancelled save"), text);
        assertTrue(text.endsWith("showSuccessNotification 保存成功，委托设置待启用生效，请操作启用。"), text);
    }

    /** A delegation saved in the editor (its users and process basedata) opens again in edit status, showing its process. */
    @Test
    void aNewDelegationOpensAgainWithItsProcess() throws Exception {
        MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition",
            JSON.parseObject("{\"id\":9911,\"key\":\"Proc_9911\",\"name\":\"Leave\",\"version\":\"1\"}")));
        // The second supplier runs after the first one's steps, when the saved row exists and can
        // be found by its process definition id.
        String text = ConsoleRun.text(ConsoleRun.runSteps(() -> String.join("\n", "open wf_delegatesetting", "open wf_delegatesetting_edit",
            "set assignorid 1002", "set trusteeid 1004", "set scope \"1\"", "set processdefinitionid 9911", "set starttime 2026-12-01", "set endtime 2026-12-31", "op save", "close"),
            () -> "open wf_delegatesetting_edit pkId=" + MemoryStore.find("wf_delegatesetting", new kd.bos.orm.query.QFilter[] {
                new kd.bos.orm.query.QFilter("processdefinitionid", "=", 9911L)}).get(0).getPkValue()));
        // Save sets entrabillid to null just before the success message.
        assertTrue(text.contains("setValue entrabillid null\nshowSuccessNotification 保存成功，委托设置待启用生效，请操作启用。"), text);
        // Reopening shows the process name in sv_processdefinitionid and makes the rule and node
        // fields visible.
        assertTrue(text.endsWith("setValue sv_processdefinitionid Leave\nsetVisible true [sv_delegaterule,sv_delegatenodename]"), text);
    }
}
