/*
 * The first test publishes the model, then opens the scheme page of the newest Proc_claim
 * definition, where a default card is made on first opening. It adds a scheme through the dialog
 * and works on the new card. It changes the card's condition through the rule callback, saves, and
 * selects the card again. The second test stores two versions of one key and checks that the older
 * one hides the add button. After each test the published definitions and their schemes are
 * deleted and the model's version is cleared.
 */
package kd.bos.workflow.management.plugin.scheme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.store.MemoryStore;
import kd.bos.workflow.ConsoleRun;

/**
 * data/'s model published, its definition's scheme page (a default scheme made on first opening, selected) adds a scheme
 * through its dialog; the new scheme comes back as a disabled card, selected: it shows its condition, loads its model into
 * the designer, opens its rule again and saves a changed condition.
 */
class WorkflowDynamicConfigSchemeAddConsoleTest {

    @Test
    void addsTheSchemeAsANewCard() throws Exception {
        // A one-slot array lets the lambda below record the definition id for the assertions,
        // since a local captured by a lambda must be effectively final.
        String[] definition = new String[1];
        // The second step is a supplier, so its query for the newest Proc_claim definition is made
        // only when it is called, after the publish step has stored that definition.
        String text = ConsoleRun.text(ConsoleRun.runSteps(
            () -> String.join("\n", "open wf_model", "select 100000960001", "item barpublish", "shown", "click btnok", "close"),
            () -> String.join("\n", "open wf_processconfig_scheme model_type=WorkflowModel procDefId=" + (definition[0] = MemoryStore.find(
                "wf_processdefinition", new QFilter[] {new QFilter("key", "=", "Proc_claim"), new QFilter("versionstate", "=", "newest")})
                .get(0).getPkValue().toString()),
            "click addschemebtn", "shown", "click condition",
            "callback conditional_rule \"{\\\"showtext\\\":\\\"days > 20\\\",\\\"expression\\\":\\\"$days > 20\\\"}\"",
            "set number days20", "set name Long", "set description Over_20", "click btnok", "close",
            "row entryentity 1", "click condition", "shown", "close",
            "callback wf_conditionrule_update \"{\\\"showtext\\\":\\\"days > 30\\\",\\\"expression\\\":\\\"$days > 30\\\"}\"",
            "click savebtn", "row entryentity 0", "row entryentity 1")));
        // The default card is row 0, named 默认方案 and enabled.
        assertTrue(text.contains("setValue cardname 默认方案 0\nsetValue cardstate 已启用 0"), text);
        // The add dialog receives the definition id as a number and answers through the
        // wf_dynamicconfigscheme callback.
        assertTrue(text.contains("showForm wf_dynamicconfigscheme {\"procDefId\":" + definition[0] + ",\"isIgnoreLicense\":true} callback=wf_dynamicconfigscheme"), text);
        // A returned scheme becomes a new entry row 1 whose schemeid is set.
        assertTrue(text.contains("createNewEntryRow entryentity 1\nsetValue schemeid "), text);
        // The card takes the dialog's name and description and starts disabled.
        assertTrue(text.contains("setValue cardname Long 1\nsetValue carddescription Over_20 1\nsetValue cardstate 已禁用 1"), text);
        // The new scheme, selected, shows its condition, loads its own model into the designer and reopens its rule.
        assertTrue(text.contains("setValue condition days > 20\nsetValue status 已禁用"), text);
        // The designer opens the scheme's model, whose graph XML begins with a cell carrying the
        // process key Proc_claim.
        assertTrue(text.contains("invokeControlMethod workflowdesigner open [WorkflowModel,true,{\"graph_xml\":\"<mxGraphModel><root><mxCell id=\\\"Proc_claim\\\"/>"), text);
        // Reopening the rule passes the scheme's condrule id and shows its stored expression.
        assertTrue(text.contains("open wf_conditionrule_update {\"condruleid\":\"") && text.contains("setValue expression $days > 20"), text);
        // Its condition changed and saved is the one it shows when selected again.
        assertTrue(text.contains("showSuccessNotification 保存成功。") && text.substring(text.lastIndexOf("setValue condition ")).startsWith("setValue condition days > 30"), text);
        // The scheme is stored under the definition the page was opened for.
        assertEquals(Long.valueOf(definition[0]), MemoryStore.find("wf_processdynamicconfig", new QFilter[] {new QFilter("number", "=", "days20")})
            .get(0).getLong("processdefinitionid"));
    }

    @Test
    void anOlderVersionOffersNoNewScheme() throws Exception {
        // Two definitions share the key Proc_old; 9894 is version 2, so 9893 is the older one.
        for (String row : new String[] {"{\"id\":9893,\"key\":\"Proc_old\",\"version\":\"1\"}", "{\"id\":9894,\"key\":\"Proc_old\",\"version\":\"2\"}"}) {
            MemoryStore.save("wf_processdefinition", MemoryStore.fromJson("wf_processdefinition", com.alibaba.fastjson.JSON.parseObject(row)));
        }
        // Opening the older version 9893 is what must hide the add button.
        String text = ConsoleRun.text(ConsoleRun.run("open wf_processconfig_scheme procDefId=9893 model_type=WorkflowModel"));
        assertTrue(text.contains("setVisible false [addschemebtn]"), text);
        // Removing any scheme made on opening and both versions leaves the store as before this
        // test.
        MemoryStore.delete("wf_processdynamicconfig", new QFilter[] {new QFilter("processdefinitionid", "=", 9893L)});
        MemoryStore.delete("wf_processdefinition", new QFilter[] {new QFilter("key", "=", "Proc_old")});
    }

    /** data/'s model is unpublished again for the tests after. */
    @AfterEach
    void unpublish() {
        // Schemes are deleted by the ids of every Proc_claim definition, before those definitions
        // are deleted, because afterwards the ids could no longer be found.
        MemoryStore.delete("wf_processdynamicconfig", new QFilter[] {new QFilter("processdefinitionid", "in", MemoryStore.find("wf_processdefinition",
            new QFilter[] {new QFilter("key", "=", "Proc_claim")}).stream().map(d -> d.getPkValue()).toArray())});
        MemoryStore.delete("wf_processdefinition", new QFilter[] {new QFilter("key", "=", "Proc_claim")});
        // Clearing version on model 100000960001 is part of undoing the publish.
        MemoryStore.findById("wf_model", 100000960001L).set("version", null);
    }
}
