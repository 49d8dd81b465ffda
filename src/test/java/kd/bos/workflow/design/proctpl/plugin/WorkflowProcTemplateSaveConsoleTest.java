/*
 * Drives the new process-template form through the console against the in-memory store, then
 * checks both the view output and the stored rows. The test first seeds the entity, category and
 * org rows that the template fields point to. It then opens the form in add-new status, sets those
 * fields and saves. The name field is filled from the picked entity's name. Saving writes exactly
 * one template row at level "1" and shows the designer for that row's primary key. The after-each
 * step removes the seeded rows, so the shared store is left as it was found.
 */
package kd.bos.workflow.design.proctpl.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillOperationStatus;
import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.launcher.FormMeta;
import kd.bos.stub.launcher.Launcher;
import kd.bos.stub.store.MemoryStore;
import kd.bos.stub.view.ViewOut;

/** A new process template: the picked bill names it, save stores it as a first-level template and opens its designer. */
class WorkflowProcTemplateSaveConsoleTest {

    @AfterEach
    void clear() {
        // The template table is cleared whole, because the saved row's id is generated. The seeded
        // reference rows are deleted by id, so other rows in those shared tables stay.
        MemoryStore.table("wf_proctemplate").clear();
        MemoryStore.delete("bos_entityobject", new QFilter[] {new QFilter("id", "=", "er_expense")});
        MemoryStore.delete("wf_processcagetory", new QFilter[] {new QFilter("id", "=", 61L)});
        MemoryStore.delete("bos_org", new QFilter[] {new QFilter("id", "=", 100061L)});
    }

    @Test
    void savedTemplateOpensItsDesigner() {
        MemoryStore.save("bos_entityobject", MemoryStore.fromJson("bos_entityobject", JSONObject.parseObject(
            "{\"id\":\"er_expense\",\"number\":\"er_expense\",\"name\":\"Expense\"}")));
        MemoryStore.save("wf_processcagetory", MemoryStore.fromJson("wf_processcagetory", JSONObject.parseObject("{\"id\":61,\"name\":\"Finance\"}")));
        MemoryStore.save("bos_org", MemoryStore.fromJson("bos_org", JSONObject.parseObject("{\"id\":100061,\"name\":\"HQ\"}")));
        Launcher launcher = new Launcher();
        BaseShowParameter p = new BaseShowParameter();
        p.setFormId("wf_proctemplate");
        p.setBillStatus(BillOperationStatus.ADDNEW);
        // Output is cleared before the form opens, so the checks below see only this run's lines.
        ViewOut.clear();
        launcher.getConsole().open(FormMeta.load("wf_proctemplate"), p, null);
        // Order matters here: the entity goes first because the name is derived from it, and save
        // comes last so every required field is already set.
        for (String c : new String[] {"set entity \"er_expense\"", "set identification Tpl_exp", "set category 61", "set org 100061", "op save"}) {
            launcher.getConsole().execute(c);
        }
        List<String> lines = ViewOut.lines();
        // The name is the entity's name "Expense" with a fixed suffix, written as a zh_CN locale
        // JSON value.
        assertTrue(lines.stream().anyMatch(l -> l.endsWith("setValue name {\"zh_CN\":\"Expense审批流程\"}")), lines.toString());
        List<DynamicObject> saved = MemoryStore.find("wf_proctemplate", null);
        assertEquals(1, saved.size(), lines.toString());
        // Level is read as a string, so the stored value must render as "1" for a first-level
        // template.
        assertEquals("1", saved.get(0).getString("level"));
        // Matching the saved row's own primary key ties the designer form to the row that was just
        // stored.
        assertTrue(lines.stream().anyMatch(l -> l.contains("showForm wf_proctemplatedesigner") && l.contains(String.valueOf(saved.get(0).getPkValue()))),
            lines.toString());
    }
}
