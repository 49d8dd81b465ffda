/*
 * Drives the summary config form through the console in two tests. The first sets the bill type,
 * scene, number and name, feeds the field picker's result through a callback, and saves twice:
 * first with a number the form refuses, then with a valid one. It then reads the stored row and
 * uses its primary key to run preview, enable and preview again from the list. The second test
 * seeds a task whose mobile form key points at a new summary, saves that summary with the mobile
 * scene, and opens the task's mobile approval page, expecting the summary form with the bill id
 * and the configured fields.
 */
package kd.bos.workflow.management.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * Saving a bill-summary config: a number ending in _mob is refused; a valid config is stored, enabled from the list and previewed;
 * a mobile summary gets its runtime form, which the mobile approval page of a task whose mobile form it is shows with the
 * configured fields.
 */
class WfBillSummaryMobCfgSaveConsoleTest {

    @AfterEach
    void dropRows() {
        // Cleanup covers every row the tests create, including the form metadata the mobile save
        // is expected to add, and it runs after each test even when an assertion fails.
        MemoryStore.delete("wf_mbillsummary_cfg", new QFilter[] {new QFilter("number", "=", "sum_9131")});
        MemoryStore.delete("bos_entityobject", new QFilter[] {new QFilter("id", "=", "er_9131")});
        MemoryStore.delete("wf_mbillsummary_cfg", new QFilter[] {new QFilter("number", "=", "sum_9132")});
        MemoryStore.delete("bos_formmeta", new QFilter[] {new QFilter("number", "=", "sum_9132")});
        MemoryStore.delete("wf_task", new QFilter[] {new QFilter("id", "=", 9132L)});
    }

    @Test
    void savesAValidConfig() throws Exception {
        // Registers the entity object so that er_9131 can be chosen as bill type and billno exists
        // among its fields.
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject", JSON.parseObject(
            "{\"id\":\"er_9131\",\"number\":\"er_9131\",\"fields\":[\"billno\"]}")));
        // The callback delivers what the field picker returns: one head field, billno, with its
        // label and shown content. The number is then changed and saved again in the same session,
        // so the field entry is kept for the second save.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_mbillsummary_cfg", "set billtype er_9131", "set scene flowchartSummary",
            "set number sum_mob", "set name {\"zh_CN\":\"Claim\"}",
            "callback configfieldcallback [{\"fieldkey\":\"billno\",\"fieldname\":\"Bill_No\",\"showcontent\":\"No\",\"isheadfield\":true,\"showcontent_mul\":{\"zh_CN\":\"No\"}}]",
            "op save", "set number sum_9131", "op save"));
        // Order matters here: the refusal and the cancellation come directly before the setValue
        // of the new number, so the first save stored nothing.
        assertTrue(text.contains("showErrorNotification “编码”不能以“_mob”结尾。\noperationCancelled save\nsetValue number sum_9131\n"), text);
        List<DynamicObject> saved = MemoryStore.find("wf_mbillsummary_cfg", new QFilter[] {new QFilter("number", "=", "sum_9131")});
        // Exactly one row must exist, so the refused save added no row and the second save stored
        // exactly one.
        assertEquals(1, saved.size(), text);
        assertEquals("billno", saved.get(0).getDynamicObjectCollection("entryentity").get(0).getString("fieldkey"));

        // The saved config is enabled from the list, which then previews it (data/'s administrator may view summaries).
        String list = "open wf_mbillsummary_cfg_list selectedRows=" + saved.get(0).getPkValue();
        // A preview before enabling must be refused; after enabling, the text must not end with
        // the refusal tip.
        text = ConsoleRun.text(ConsoleRun.run(list, "item btnpreview", list, "op enable", list, "item btnpreview"));
        assertTrue(text.contains("showTipNotification 请先启用后再预览。") && !text.endsWith("请先启用后再预览。"), text);
        // The enable flag is read as a string and must equal 1 once the enable operation has run.
        assertEquals("1", saved.get(0).get("enable"));
    }

    @Test
    void aMobileSummaryShowsOnTheMobileApprovalPage() throws Exception {
        // The task is assigned to user 1001. Its mobile form key is the new summary number
        // followed by a dollar sign, and its mobile processing page is the approval page opened at
        // the end.
        MemoryStore.save("wf_task", MemoryStore.fromJson("wf_task", JSON.parseObject("{\"id\":9132,\"assigneeid\":1001,"
            + "\"entitynumber\":\"er_dailyreimbursebill\",\"businesskey\":\"100000800001\",\"processinstanceid\":100000900001,"
            + "\"taskdefinitionkey\":\"AuditTask1\",\"processdefinitionid\":100000950001,\"category\":\"AuditTask\",\"startname\":\"Travel Clerk\","
            + "\"processingmobilepage\":\"wf_approvalpage_mob\",\"formkey\":\"er_dailyreimbursebill\",\"mobileformkey\":\"sum_9132$\"}")));
        // With the mobileSummary scene, the save is expected to add form metadata numbered
        // sum_9132, which the after-each hook deletes.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_mbillsummary_cfg", "set billtype er_dailyreimbursebill", "set scene mobileSummary",
            "set number sum_9132", "set name {\"zh_CN\":\"Claim\"}",
            "callback configfieldcallback [{\"fieldkey\":\"billno\",\"fieldname\":\"Bill_No\",\"showcontent\":\"No\",\"isheadfield\":true}]",
            "op save", "open wf_approvalpage_mob taskId=9132"));
        // The approval page must show the summary form with the task's business key as billid and
        // with the field list from the callback.
        assertTrue(text.contains("showForm sum_9132 {\"billid\":\"100000800001\",\"configfields\":[{\"fieldkey\":\"billno\",\"fieldname\":\"Bill_No\","), text);
    }
}
